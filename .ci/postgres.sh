#!/bin/bash
# Starts a local PostgreSQL server for the slab table tests: Debian's postgresql (installed when
# missing), listening on localhost port 5432, with role furnace (password furnace) owning
# database furnace. Run as root; running it again changes nothing.
set -euo pipefail

if ! command -v pg_ctlcluster >/dev/null || ! command -v psql >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi

# the cluster on port 5432, created when there is none
read -r VERSION CLUSTER STATUS < <(pg_lsclusters -h | awk '$3 == 5432 { print $1, $2, $4; exit }') || true
if [ -z "${VERSION:-}" ]; then
    VERSION=$(ls /usr/lib/postgresql | sort -V | tail -n 1)
    CLUSTER=main
    pg_createcluster -p 5432 "$VERSION" "$CLUSTER"
    STATUS=down
fi
if [ "$STATUS" != online ]; then
    pg_ctlcluster "$VERSION" "$CLUSTER" start || service postgresql start
fi
for _ in $(seq 30); do
    pg_isready -q -h localhost -p 5432 && break
    sleep 1
done

as_postgres() { runuser -u postgres -- psql -p 5432 -v ON_ERROR_STOP=1 -tAq "$@"; }

if [ "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = 'furnace'")" != 1 ]; then
    as_postgres -c "CREATE ROLE furnace LOGIN PASSWORD 'furnace'"
fi
if [ "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname = 'furnace'")" != 1 ]; then
    as_postgres -c "CREATE DATABASE furnace OWNER furnace"
fi

# password login over TCP (Debian's default pg_hba.conf already allows it)
if ! PGPASSWORD=furnace psql -h 127.0.0.1 -p 5432 -U furnace -d furnace -tAqc 'SELECT 1' >/dev/null 2>&1; then
    HBA=$(as_postgres -c 'SHOW hba_file')
    grep -q '^host furnace furnace 127.0.0.1/32' "$HBA" ||
        sed -i '1i host furnace furnace 127.0.0.1/32 md5\nhost furnace furnace ::1/128 md5' "$HBA"
    as_postgres -c "ALTER ROLE furnace PASSWORD 'furnace'" -c 'SELECT pg_reload_conf()' >/dev/null
    PGPASSWORD=furnace psql -h 127.0.0.1 -p 5432 -U furnace -d furnace -tAqc 'SELECT 1' >/dev/null
fi
