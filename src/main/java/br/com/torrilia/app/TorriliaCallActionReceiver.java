/*
 * Handles the answer and reject broadcasts for a door call. Both paths stop the ringtone held in
 * AppUtils, cancel notification 1000, and make sure AppUtils.doorManager exists with a fresh
 * SipLogger bound to the default InboxManager, creating and storing the manager when it is absent.
 * Answer then calls answerCall, replaces AppUtils.callState with an active-call map and opens
 * MainActivity; reject calls restartSession. A null intent, a null action or any other action does
 * nothing.
 */
package br.com.torrilia.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;

import app.pigeon.CallNotificationHandler;

import app.call.ui.InboxManager;
import app.call.ui.SipDoorManager;

import sip.SipLogger;

import java.util.Map;
import java.util.Objects;

import util.AppUtils;

import tuple.Pair;

import collections.MapBuilder;

/** Recebe as acoes "Atender" e "Recusar" da chamada e repassa ao {@link SipDoorManager}. */
public final class TorriliaCallActionReceiver extends BroadcastReceiver {

  /**
   * Recebe as intencoes de atender e recusar chamadas e repassa ao servico SIP adequadamente.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // This receiver uses the default InboxManager as the active inbox, whereas the foreground
    // service sets activeInbox to null.
    InboxManager inbox = InboxManager.defaultInstance;
    if (intent == null) return;
    String action = intent.getAction();
    if (action == null) return;
    // The application context outlives this receiver; because it is not an activity, the launch at
    // the end must carry FLAG_ACTIVITY_NEW_TASK.
    Context target = context.getApplicationContext();

    if (action.equals("br.com.torrilia.app.ACTION_ANSWER")) {
      // Para o toque e remove a notificacao da chamada.
      try {
        // Any Throwable from stopping is swallowed, so the answer continues, and the ringtone
        // reference is cleared either way.
        Ringtone ringtone = AppUtils.ringtone;
        if (ringtone != null) {
          ringtone.stop();
        }
      } catch (Throwable e) {
      }
      AppUtils.ringtone = null;
      target.getSystemService(NotificationManager.class).cancel(1000);
      try {
        Ringtone ringtone = AppUtils.ringtone;
        if (ringtone != null) {
          ringtone.stop();
        }
      } catch (Throwable e) {
      }
      AppUtils.ringtone = null;

      // Contexto da chamada (displayName) lido antes de atender
      Object callInfoObj = AppUtils.callState;
      SipDoorManager doorManager = AppUtils.doorManager;
      // An existing manager keeps its state and only gets a new logger; otherwise a new one is
      // stored in AppUtils so the service and later broadcasts reuse it.
      if (doorManager != null) {
        AppUtils.activeInbox = inbox;
        doorManager.screen =
            new SipLogger(
                inbox,
                new CallNotificationHandler(3, Objects.requireNonNull(target.getApplicationContext())),
                29,
                false);
      } else {
        Context appContext = target.getApplicationContext();
        SipLogger logger =
            new SipLogger(inbox, new CallNotificationHandler(3, Objects.requireNonNull(appContext)), 29, false);
        doorManager = AppUtils.doorManager = new SipDoorManager(appContext, logger);
        AppUtils.activeInbox = inbox;
      }
      doorManager.answerCall();

      Object displayName =
          (callInfoObj == null) ? null : ((Map<String, Object>) callInfoObj).get("displayName");
      // A null callState or one without displayName yields the fixed label "Video da portaria".
      if (displayName == null) displayName = "Video da portaria";

      // The whole map is replaced, so any other keys from the earlier state are dropped; type
      // becomes active and answeredBySystem becomes TRUE.
      AppUtils.callState =
          MapBuilder.mapOf(
              new Pair[] {
                new Pair("type", "active"),
                new Pair("displayName", displayName),
                new Pair("answeredBySystem", Boolean.TRUE)
              });

      // Abre a MainActivity
      Intent intentApp = new Intent(target, MainActivity.class);
      // CLEAR_TOP finishes whatever sits above an existing MainActivity in its task, and
      // SINGLE_TOP then reuses that instance rather than creating a new one.
      intentApp.addFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_SINGLE_TOP
              | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      target.startActivity(intentApp);
      return;
    }

    if (action.equals("br.com.torrilia.app.ACTION_REJECT")) {
      // Recusar deve parar o toque imediatamente e limpar a notificacao da UI.
      try {
        Ringtone ringtone = AppUtils.ringtone;
        if (ringtone != null) {
          ringtone.stop();
        }
      } catch (Throwable e) {
      }
      AppUtils.ringtone = null;
      target.getSystemService(NotificationManager.class).cancel(1000);
      try {
        Ringtone ringtone = AppUtils.ringtone;
        if (ringtone != null) {
          ringtone.stop();
        }
      } catch (Throwable e) {
      }
      AppUtils.ringtone = null;

      SipDoorManager doorManager = AppUtils.doorManager;
      if (doorManager != null) {
        AppUtils.activeInbox = inbox;
        doorManager.screen =
            new SipLogger(
                inbox,
                new CallNotificationHandler(3, Objects.requireNonNull(target.getApplicationContext())),
                29,
                false);
      } else {
        Context appContext = target.getApplicationContext();
        SipLogger logger =
            new SipLogger(inbox, new CallNotificationHandler(3, Objects.requireNonNull(appContext)), 29, false);
        doorManager = AppUtils.doorManager = new SipDoorManager(appContext, logger);
        AppUtils.activeInbox = inbox;
      }
      // Unlike answer, reject leaves callState untouched and starts no activity.
      doorManager.restartSession();
    }
  }
}
