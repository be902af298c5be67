-- Pending actions shown to the user
CREATE TABLE IF NOT EXISTS pending_actions (
    _id TEXT PRIMARY KEY,
    type TEXT,
    title TEXT,
    description TEXT,
    message_destination TEXT,
    message_action TEXT,
    bundle TEXT,
    priority INTEGER
);
