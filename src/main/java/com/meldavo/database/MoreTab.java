package com.meldavo.database;

/** A feed element that the import reads and does not store. */
public class MoreTab extends CommonHolder {
}
