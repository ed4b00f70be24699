/*
 * Declares an empty public class with no fields or methods.
 */
package com.braretec.calcettomanager.tasks;

public class CheckNewFriendsAsyncTask {}
