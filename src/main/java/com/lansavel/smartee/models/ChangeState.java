package com.lansavel.smartee.models;

/**
 * Reply body of the device call that this class is named for; nothing reads its fields.
 */
public class ChangeState {
}
