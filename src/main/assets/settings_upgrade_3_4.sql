-- Installed certificates, keyed by issuer and serial number
CREATE TABLE IF NOT EXISTS certificate_inventory (
    alias TEXT,
    subject TEXT,
    issuer TEXT,
    serial TEXT,
    not_before INTEGER,
    not_after INTEGER,
    origin INTEGER,
    content BLOB,
    pass TEXT,
    UNIQUE (issuer, serial)
);
