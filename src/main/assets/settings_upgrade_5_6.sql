-- Message center
CREATE TABLE IF NOT EXISTS messages (
    _id TEXT PRIMARY KEY,
    text TEXT,
    date INTEGER,
    read INTEGER,
    timeout INTEGER,
    msg_type INTEGER
);
