-- Email accounts: server id to device account id
CREATE TABLE IF NOT EXISTS email_account_id_mapping (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    mc_id TEXT,
    native_id TEXT,
    account_type TEXT,
    user_name TEXT
);
