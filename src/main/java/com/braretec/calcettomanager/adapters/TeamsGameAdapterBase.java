/*
 * Empty abstract subclass of BaseAdapter that TeamsGameAdapterBozza extends.
 */
package com.braretec.calcettomanager.adapters;

import android.widget.BaseAdapter;

public abstract class TeamsGameAdapterBase extends BaseAdapter{
}
