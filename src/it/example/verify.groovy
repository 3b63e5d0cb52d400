import com.ralnoto.Example

System.properties.remove("example.servers.stop")()
def target = new File(basedir, "target")
def log = new File(basedir, "build.log").text

// clean
assert !new File(target, "release-document/stale.txt").exists()
assert !new File(target, "deploy-document/stale.txt").exists()

// generate-release-documents
def changes = new File(target, "release-document/changes-2.1.xml").text
assert changes.contains("<version>2.1</version>") && !changes.contains('${project.version}')
for (name in ["release-notes-2.1.docx", "release-notes.docx"]) {
    def text = Example.documentText(new File(target, "release-document/" + name))
    assert text.contains("Release notes of Example Suite 2.1") && text.contains("Baselines: B1, B2 and B3")
}

// download-packages, then deploy-packages to file: and to the FTP server's TQR folder
for (name in ["app-core-2.1.tgz", "app-web-2.1.tgz"]) {
    byte[] bytes = new File(basedir, "lib/" + name).bytes
    assert new File(target, "deploy-document/" + name).bytes == bytes
    assert new File(target, "published/" + name).bytes == bytes
    assert new File(basedir, "ftp/pub/tqr/" + name).bytes == bytes
}

// generate-rpm: the first item is validated, the second skips it
assert log.contains("lib/app-core-2.1.tgz is a valid qbase package")
assert log.contains("Qbase package validation has been skipped")
for (name in ["app-core", "app-web"]) {
    assert new File(target, name + ".spec").text.contains("Name: " + name + "\n")
    assert new File(target, "RPMS/RPMS/noarch/" + name + "-2.1-1.noarch.rpm").exists()
}
return true
