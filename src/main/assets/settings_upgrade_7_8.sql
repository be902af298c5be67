-- Anti-malware alerts waiting to be shown
CREATE TABLE IF NOT EXISTS pending_malware_alerts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    alert_type TEXT,
    bundle TEXT
);
