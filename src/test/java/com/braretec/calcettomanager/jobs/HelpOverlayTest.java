/*
 * Checks the one-time help dialog on the games menu. After a login, opening the games menu shows a
 * dialog fragment tagged "Dialog" whose coach-mark view holds the games hint. A tap on that view
 * dismisses it and clears the cm_news_partite flag in the CalcettoManagerPro preferences, so a
 * later visit shows no dialog. The second test recreates the activity while the help is up and
 * checks that the restored dialog still shows the hint and still closes on a tap.
 */
package com.braretec.calcettomanager.jobs;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braretec.calcettomanager.AppTestBase;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeActivity;
import com.braretec.calcettomanager.dialogs.DialogHelpFragment;
import com.braretec.calcettomanager.fragments.GameMenuFragment;
import com.braretec.calcettomanager.fragments.LoggedInHomeFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A help overlay shows the first time only; a tap hides it for good. */
public class HelpOverlayTest extends AppTestBase {

    @Test
    public void theGamesHelpShowsOnceAndATapHidesItForGood() throws Exception {
        HomeActivity home = login("4401", "Lia Conti");
        tap(home.findViewById(R.id.btnHomeGames));
        settle();
        assertTrue(current(home) instanceof GameMenuFragment);
        DialogFragment help = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Dialog");
        assertTrue(help.getDialog().isShowing());
        TextView hint = (TextView) ((ViewGroup) find(home, "coach_mark_master_view")).getChildAt(0);
        assertEquals(context().getString(R.string.help_partite), hint.getText().toString());

        tap(find(home, "coach_mark_master_view"));
        // After dismissal the dialog may be null, so it is tested for null before isShowing is
        // called.
        assertFalse(help.getDialog() != null && help.getDialog().isShowing());
        // The read defaults to true, so this fails both when the flag is still true and when it
        // was never written.
        assertFalse(context().getSharedPreferences("CalcettoManagerPro", 0).getBoolean("cm_news_partite", true));

        home.onBackPressed();
        idle();
        assertTrue(current(home) instanceof LoggedInHomeFragment);
        tap(home.findViewById(R.id.btnHomeGames));
        settle();
        // On the second visit no fragment with the tag exists at all, not merely a hidden one.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("Dialog"));
    }

    @Test
    public void aHelpShownWhenTheScreenIsRecreatedComesBackAndATapStillHidesIt() throws Exception {
        HomeActivity home = login("4402", "Lia Conti");
        tap(home.findViewById(R.id.btnHomeGames));
        settle();
        home = homeController.recreate().get();
        settle();
        int shown = 0;
        // After recreation the fragment manager restores the help itself, so the test finds it by
        // type among all fragments rather than by the earlier reference.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof DialogHelpFragment)) continue;
            ViewGroup master = (ViewGroup) ((DialogFragment) f).getDialog().findViewById(R.id.coach_mark_master_view);
            assertEquals(context().getString(R.string.help_partite), ((TextView) master.getChildAt(0)).getText().toString());
            tap(master);
            assertFalse(((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing());
            shown++;
        }
        // Fails if no restored help fragment was found, so the loop cannot pass by checking
        // nothing.
        assertTrue(shown > 0);
        assertFalse(context().getSharedPreferences("CalcettoManagerPro", 0).getBoolean("cm_news_partite", true));
    }
}
