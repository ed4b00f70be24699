package com.braretec.calcettomanager.tasks;

/**
 * Declares no fields or methods, so nothing here runs yet.
 */
public class CheckNewFriendsAsyncTask {}
