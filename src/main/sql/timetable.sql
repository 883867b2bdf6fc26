-- Schema of the timetable database that the app downloads and reads (RailTimeLauncher,
-- DatabaseHelper). Days are 0/1 flags for the day the train leaves its origin, Sunday first.
CREATE TABLE station (
    code TEXT PRIMARY KEY,
    name TEXT NOT NULL
);

CREATE TABLE train (
    number TEXT PRIMARY KEY,
    name TEXT NOT NULL,
    sun INTEGER NOT NULL,
    mon INTEGER NOT NULL,
    tue INTEGER NOT NULL,
    wed INTEGER NOT NULL,
    thu INTEGER NOT NULL,
    fri INTEGER NOT NULL,
    sat INTEGER NOT NULL
);

-- One row per stop, in route order (seq). time is "HH:mm"; day_offset counts days from the day
-- the train left its origin.
CREATE TABLE stop (
    train_no TEXT NOT NULL REFERENCES train(number),
    seq INTEGER NOT NULL,
    station_code TEXT NOT NULL REFERENCES station(code),
    time TEXT NOT NULL,
    day_offset INTEGER NOT NULL,
    PRIMARY KEY (train_no, seq)
);

CREATE TABLE db_version (
    version INTEGER NOT NULL,
    date TEXT NOT NULL
);
