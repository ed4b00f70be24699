/*
 * Declares an empty class with no fields or methods.
 */
package com.braretec.calcettomanager.domain;

public class GameListModel
{
}
