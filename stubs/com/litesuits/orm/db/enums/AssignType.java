package com.litesuits.orm.db.enums;

/**
 * Stand-in for LiteOrm's key assignment: the database numbers the rows.
 */
public enum AssignType {
    /**
     * Only AUTO_INCREMENT exists in this stub. LiteOrm also has BY_MYSELF, for keys the app
     * assigns.
     */
    AUTO_INCREMENT
}
