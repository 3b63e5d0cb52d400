// Before the goals run: output for clean to delete, the release's packages, and the servers
// that the packages are downloaded from (HTTP, basic authentication) and deployed to (FTP).
import com.ralnoto.Example
import com.sun.net.httpserver.BasicAuthenticator
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer

Example.write(new File(basedir, "target/release-document/stale.txt"), "stale")
Example.write(new File(basedir, "target/deploy-document/stale.txt"), "stale")
Example.tgz(new File(basedir, "lib/app-core-2.1.tgz"))
Example.tgz(new File(basedir, "lib/app-web-2.1.tgz"))

new File(basedir, "ftp/pub/tqr").mkdirs()
// the script's class loader is closed when the script ends, so the FTP server gets one of its own
def loader = new URLClassLoader(Example.classLoader.URLs, Example.classLoader.parent)
def ftp = loader.loadClass(Example.name).startFtpServer(new File(basedir, "ftp"))
def http = HttpServer.create(new InetSocketAddress("localhost", 18080), 0)
http.createContext("/lib/", { exchange ->
    byte[] body = new File(basedir, exchange.requestURI.path).bytes
    exchange.sendResponseHeaders(200, body.length)
    exchange.responseBody.write(body)
    exchange.close()
} as HttpHandler).authenticator = new BasicAuthenticator("lib") {
    boolean checkCredentials(String user, String password) {
        user == "deployer" && password == "secret"
    }
}
http.start()
System.properties.put("example.servers.stop", { ftp.stop(); http.stop(0) })
return true
