-- Agent settings, one row per Section.key name
CREATE TABLE IF NOT EXISTS settings (
    name TEXT,
    value TEXT
);
