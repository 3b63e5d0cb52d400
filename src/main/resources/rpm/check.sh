#!/bin/sh
# Exits 0 when $1 is a package archive that tar can list, non-zero otherwise.
tar -tf "$1" > /dev/null 2>&1
