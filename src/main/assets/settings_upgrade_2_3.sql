-- Packages delivered by the deployment server
CREATE TABLE IF NOT EXISTS packages (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    state TEXT,
    version TEXT,
    installDate INTEGER,
    packageId TEXT,
    ds_status INTEGER,
    use_utc INTEGER,
    noUninstall INTEGER
);
