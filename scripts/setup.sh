#!/usr/bin/env bash
# Installs what the plug-ins and their tests need where it is missing (MariaDB, Xvfb, xauth), starts MariaDB
# on 127.0.0.1:3306 and sets up the constdb database, its user constdb and its tables. Run it as root.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ ! -x /usr/sbin/mariadbd ] || ! command -v xvfb-run >/dev/null || ! command -v xauth >/dev/null; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server xvfb xauth
fi
mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --user=mysql
for i in $(seq 30); do mariadb -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
mariadb -e "CREATE DATABASE IF NOT EXISTS constdb;
  CREATE USER IF NOT EXISTS 'constdb'@'%' IDENTIFIED BY 'constdb'; GRANT ALL ON constdb.* TO 'constdb'@'%';"
mariadb constdb < src/main/sql/schema.sql
