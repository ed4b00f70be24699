/*
 * Runs the app's connect step off the main thread: it checks network access, registers the device
 * with Google Cloud Messaging when no registration ID is stored yet, then posts the user's details
 * to the login web service. Progress strings from doInBackground surface as toasts, and every
 * failure is wrapped in a ConnectTaskResult instead of being thrown, so onPostExecute can report
 * it to the owning fragment through CoonectAsyncTaskActionListener. On success the salt sent by
 * the server is used to hash a new password and the user is saved to shared preferences. The
 * fragment must implement the listener, and the task uses the fragment's activity as its context.
 */
package com.braretec.calcettomanager.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.utils.CMApplication;
import com.braretec.calcettomanager.utils.CMConstants;
import com.braretec.calcettomanager.utils.ConnectionDetector;
import com.braretec.calcettomanager.utils.SharedPrefUtilities;
import com.braretec.calcettomanager.utils.Utilita;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectAsyncTask extends AsyncTask<User, String, ConnectTaskResult> {

	/**
	 * Callback the fragment implements; errori is true on failure and messaggi then carries the
	 * exception message, otherwise it is "OK".
	 */
	public interface CoonectAsyncTaskActionListener {
		public void onCompleteTask(boolean errori, String messaggi);
	}
	
    private Fragment fragment;
    // Taken while the fragment is attached: the fragment may be detached while the task runs.
    private Activity activity;

    /**
     * The activity is read here, so the fragment must already be attached; a fragment that does
     * not implement the listener makes the constructor throw.
     */
    public ConnectAsyncTask(Fragment _fragment) {
      fragment = _fragment;
      activity = fragment.getActivity();
      if (!(fragment instanceof CoonectAsyncTaskActionListener)) {
          throw new RuntimeException("L'Activity passata deve implementare l'interfaccia AsyncTaskActionListener");
      }
    }

    @Override
    protected ConnectTaskResult doInBackground(User... params) {
    	// Only the first User argument is used, so execute must be given at least one.
    	User currentUser = params[0];
        SharedPrefUtilities sharedUtil = new SharedPrefUtilities(activity);
        
    	publishProgress("Verifica la connessione");
    	
    	//Verifico se il net c'è
    	ConnectionDetector cd = new ConnectionDetector(activity.getApplicationContext());
    	// Failures return an ERROR result instead of throwing, so onPostExecute handles them on
    	// the main thread.
    	if (!cd.isConnectingToInternet()) return new ConnectTaskResult(new Exception("Nessuna connessione da internet. Riprovare più tardi"));
    	
    	publishProgress("Verifica registrazione device");
    	
    	//Se non ho l'ID del device registrato lo faccio qui
        if (sharedUtil.getGCMRegistrationID().equals("")){
            try {
                //Primo avvio dell'applicazione, faccio la registrazione all'avvio
                if (!checkPlayServices()) {
                    Log.i(CMApplication.TAG, "No valid Google Play Services APK found.");
                    throw new Exception("No valid Google Play Services APK found.");
                }
                publishProgress("Registrazione device");
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
                String regid = gcm.register(CMApplication.GCM_SENDER_ID);
                publishProgress("Salvataggio codice device");
                // Saved before the login below, so later runs skip registration even if that login
                // fails.
                sharedUtil.salvaGCMRegistrationID(regid);
            } catch (Exception e){
            	return new ConnectTaskResult(e);
            }
        }
        // Read back from preferences so a fresh registration and an earlier one give the user the
        // same stored value.
        currentUser.setGoogleClientId(sharedUtil.getGCMRegistrationID());
        
        //Faccio il login/registrazione dell'utente oppure lo connetto al server
        try {
        	connectUserToServer(currentUser);
        } catch (Exception e){
        	return new ConnectTaskResult(e);            	
        }
        
        return new ConnectTaskResult(currentUser);
    }

    @Override
    protected void onProgressUpdate(String... progress){
		// Runs on the main thread; each published step shows as a short toast.
		Toast.makeText(activity, progress[0], Toast.LENGTH_SHORT).show();
	}
    
    @Override
    protected void onPostExecute(ConnectTaskResult result) {
        // A fragment that the user left (or that a rotation replaced) takes no result.
        if (!fragment.isAdded()) return;
        // An ERROR result forwards its exception's message; an OK result reports the fixed text
        // "OK".
        if (result.getEsito() == ConnectTaskResult.TipoEsito.ERROR) {
        	//Visualizzo un messaggio di errore e chiudo
            ((CoonectAsyncTaskActionListener)fragment).onCompleteTask(true, result.getError().getMessage());
        } else{
            ((CoonectAsyncTaskActionListener)fragment).onCompleteTask(false, "OK");
        }
    }

    /**
     * Posts six user fields as a UTF-8 JSON body, reads the whole reply and branches on the HTTP
     * status. Any JSON, network or status error is thrown to doInBackground, which turns it into
     * an ERROR result.
     */
    private void connectUserToServer(User user) throws Exception{
        JSONObject jObjInput = new JSONObject();
        final String urlRequest = CMConstants.URL_WEB_SERVICE_LOGIN;
        jObjInput.put("facebookId", user.getFacebookId());
        jObjInput.put("email", user.getEmail());
        jObjInput.put("password", user.getPassword());
        jObjInput.put("facebookAccessToken", user.getFacebookAccessToken());
        jObjInput.put("googleClientId", user.getGoogleClientId());
        jObjInput.put("name", user.getName());
                    	
        //Creo la richiesta
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlRequest);
        StringEntity se = new StringEntity(jObjInput.toString(), "UTF-8");
        se.setContentType(new BasicHeader("Content-Type", "application/json"));
        httpPost.setEntity(se);

        //Eseguo la richiesta con salvataggio del risultato
        HttpResponse httpResponse = httpClient.execute(httpPost);
        InputStream result = httpResponse.getEntity().getContent();
        // The reply is decoded as ISO-8859-1 and every line gets a trailing newline, which the
        // JSON parsing below ignores.
        BufferedReader reader = new BufferedReader(new InputStreamReader(result, "iso-8859-1"), 8);
        StringBuilder sb = new StringBuilder();

        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        result.close();

        String json = sb.toString();

        // On status 200 the body must be an object with a "salt" string; the user's password is
        // replaced by the hash of that salt with the Facebook id.
        if (httpResponse.getStatusLine().getStatusCode() == 200){
            JSONObject jObj = new JSONObject(json);
            user.setSalt(jObj.getString("salt"));
            String securePwd = Utilita.hashPassword(user.getSalt(), user.getFacebookId());
            user.setPassword(securePwd);
            
            //Salvo l'utente in locale
            SharedPrefUtilities pref = new SharedPrefUtilities(activity);
            pref.storeCurrentUser(user);
        } else {
            // Any other status expects a JSON array of strings, joined with no separator:
            // ["a","b"] becomes the message "ab". A body that is not an array throws a
            // JSONException instead.
            JSONArray jArr = new JSONArray(json);
            String messaggi = "";
            for (int i=0; i<jArr.length(); i++){
                messaggi += jArr.getString(i);
            }
            throw new Exception(messaggi);
        }
    }
    
    /**
     * Returns true only when Play Services report SUCCESS; any other code returns false, after
     * scheduling a resolution dialog when the error is user-recoverable or logging otherwise.
     */
    public boolean checkPlayServices() throws Exception{
        Boolean retval = true;
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // This runs in the background: the dialog is built and shown on the main thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST)
                                .show();
                    }
                });
            } else {
                Log.i(CMApplication.TAG, "This device is not supported.");
                new Exception("This device is not supported.");
            }
            retval = false;
        }
        return retval;
    }
}
