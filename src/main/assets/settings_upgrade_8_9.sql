-- Content library: folders and file versions sent by the deployment server
CREATE TABLE IF NOT EXISTS content_library (
    _id INTEGER PRIMARY KEY,
    parent_id INTEGER,
    is_folder INTEGER,
    file_id INTEGER,
    file_version INTEGER,
    name TEXT,
    description TEXT,
    source_file TEXT,
    file_size INTEGER,
    mod_date INTEGER,
    create_date INTEGER,
    downloaded_date INTEGER,
    downloaded INTEGER,
    version_no TEXT,
    not_before INTEGER,
    not_after INTEGER,
    on_demand INTEGER,
    is_read INTEGER,
    labels TEXT
);
