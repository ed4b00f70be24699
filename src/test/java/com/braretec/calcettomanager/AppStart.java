package com.braretec.calcettomanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretec.calcettomanager.activities.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.WebServiceStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, and prints what each screen shows. Not a test: run it
 * with `mvn -q test -Dtest=AppStart -Dsteps=...` (see README); -Doffline=true starts without network. Each step is the id name of a view
 * to tap, list/N for the N-th row of a list (list/N/id for a view in it), id=text to type into a
 * field, id@N to set a seek bar to N or pick a spinner's N-th item, or back for the back key; after
 * each one the screen is printed again. An intent for another app is printed; a contacts pick is
 * answered with -Dcontact="Name;phone".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Before the application starts, which reads calcetto.server. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("calcetto.server", "").isEmpty()) {
            WebServiceStub server = WebServiceStub.start(0);
            System.setProperty("calcetto.server", "http://127.0.0.1:" + server.getPort());
        }
    }

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("offline")) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity = settle(activity);
        print(activity, "start");
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.trim().isEmpty()) continue;
            if (step.trim().equals("back")) {
                activity.onBackPressed();
                activity = settle(activity);
                print(activity, "back");
                continue;
            }
            String[] parts = step.trim().split("=", 2);
            String[] value = parts[0].split("@", 2);
            String[] path = value[0].split("/");
            View target = find(activity, path[0]);
            if (target != null && path.length > 1) target = row((ViewGroup) target, Integer.parseInt(path[1]));
            if (target != null && path.length > 2) target = target.findViewById(activity.getResources().getIdentifier(path[2], "id", activity.getPackageName()));
            if (target == null) {
                System.out.println("!! no view " + parts[0] + " on this screen");
                continue;
            }
            if (parts.length == 2) {
                ((EditText) target).setText(parts[1]);
            } else if (value.length == 2 && target instanceof SeekBar) {
                ((SeekBar) target).setProgress(Integer.parseInt(value[1]));
            } else if (value.length == 2) {
                ((Spinner) target).setSelection(Integer.parseInt(value[1]));
            } else {
                tap(target);
            }
            activity = settle(activity);
            print(activity, step.trim());
        }
    }

    /** The N-th row of a list, scrolled into view first as a finger would. */
    static View row(ViewGroup list, int n) {
        if (list instanceof AdapterView) {
            ((AdapterView<?>) list).setSelection(n);
            shadowOf(Looper.getMainLooper()).idle();
            n -= ((AdapterView<?>) list).getFirstVisiblePosition();
        }
        return list.getChildAt(n);
    }

    /** As a finger: a view that handles no touch hands it to the nearest parent that does. */
    static void tap(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable() || p.isLongClickable() || shadowOf(p).getOnTouchListener() != null) {
                v = p;
                break;
            }
        }
        long t = System.currentTimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Runs posted work and background tasks for a while, then follows a newly started activity. */
    static Activity settle(Activity activity) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && (next.getComponent() == null
                || !next.getComponent().getPackageName().equals(activity.getPackageName()))) {
            StringBuilder sb = new StringBuilder("-> to another app: " + next.getAction() + " " + next.getType());
            Bundle extras = next.getExtras();
            if (extras != null) for (String key : extras.keySet()) sb.append("\n   ").append(key).append(": ").append(extras.get(key));
            System.out.println(sb);
            String contact = System.getProperty("contact", "");
            if (!Intent.ACTION_PICK.equals(next.getAction()) || contact.isEmpty()) return activity;
            shadowOf(activity.getContentResolver()).setCursor(new Contact(contact.split(";", 2)));
            shadowOf(activity).receiveResult(next, Activity.RESULT_OK,
                    new Intent().setData(ContactsContract.Data.CONTENT_URI.buildUpon().appendPath("1").build()));
            return settle(activity);
        }
        if (next != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return settle(Robolectric.buildActivity(cls, next).setup().get());
        }
        return activity;
    }

    /** A view by id name: in the open dialog first (app or android ids, e.g. button3), else on screen. */
    static View find(Activity activity, String idName) {
        int appId = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        int sysId = activity.getResources().getIdentifier(idName, "id", "android");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = dialog.findViewById(appId != 0 ? appId : sysId);
            if (v != null) return v;
        }
        return activity.findViewById(appId != 0 ? appId : sysId);
    }

    static void print(Activity activity, String step) {
        StringBuilder sb = new StringBuilder("== after " + step + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : "") + "\n");
        CharSequence title = activity.getTitle();
        if (activity instanceof android.support.v7.app.ActionBarActivity) {
            android.support.v7.app.ActionBar bar = ((android.support.v7.app.ActionBarActivity) activity).getSupportActionBar();
            if (bar != null && bar.isShowing()) title = bar.getTitle();
        }
        sb.append("   [title] ").append(title).append('\n');
        texts(activity.getWindow().getDecorView(), sb, activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("   [dialog]\n");
            texts(dialog.getWindow().getDecorView(), sb, activity);
        }
        System.out.println(sb);
    }

    static void texts(View v, StringBuilder sb, Activity activity) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() > 0 ? safeName(activity, v.getId()) : "";
            sb.append("   ").append(v.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id)
                    .append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb, activity);
        }
    }

    static String safeName(Activity activity, int id) {
        try {
            return activity.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }

    /** The contacts app's answer: one contact, name and phone, as its provider gives them. */
    static class Contact extends BaseCursor {
        final List<String> columns = Arrays.asList(ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.DATA);
        final String[] values;

        Contact(String[] nameAndPhone) {
            String phone = nameAndPhone.length > 1 ? nameAndPhone[1] : "";
            values = new String[] { nameAndPhone[0], phone.isEmpty() ? "0" : "1", phone };
        }

        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            return columns.indexOf(column);
        }

        @Override
        public String getString(int index) {
            return values[index];
        }

        /** A provider's cursor closes quietly; this one answers both queries, so it keeps its row. */
        @Override
        public void close() {
        }
    }
}
