package br.com.torrilia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public final class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Returns unless Objects.equals matches the action to boot completion or to this package's replacement.
    if (!Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")
        && !Objects.equals(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
      return;
    }

    Intent serviceIntent = new Intent(context, TorriliaSipForegroundService.class);
    // A refused start is logged, and nothing retries from here.
    try {
      context.startForegroundService(serviceIntent);
    } catch (Exception e) {
      android.util.Log.e("TorriliaBoot", "startForegroundService recusado", e);
    }
  }
}
