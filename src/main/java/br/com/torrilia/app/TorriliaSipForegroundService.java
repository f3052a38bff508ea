package br.com.torrilia.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import app.pigeon.CallNotificationHandler;

import app.call.ui.InboxManager;
import app.call.ui.SipAccountConfig;
import app.call.ui.SipDoorManager;

import sip.SipLogger;

import java.util.Objects;

import app.notify.NotificationBuilder;

import util.AppUtils;

import org.linphone.core.Account;
import org.linphone.core.RegistrationState;

/**
 * Servico em primeiro plano responsavel por manter a conexao SIP viva.
 *
 * <p>Funcionalidades principais executadas ao iniciar ({@link #onStartCommand}):
 * <ul>
 *   <li>Gerencia o canal v2 e posta a notificacao do servico em primeiro plano.</li>
 *   <li>Inicializa o {@code SipDoorManager} com o logger contextual e o {@code InboxManager}.</li>
 *   <li>Recarrega a configuracao SIP salva e registra a conta, se necessario.</li>
 *   <li>Mantem uma CPU wake-lock e uma wifi-lock.</li>
 *   <li>Agenda um "heartbeat" via AlarmManager exato.</li>
 * </ul>
 *
 * <p>E iniciado pelo boot ({@link BootReceiver}) e se reagenda quando a tarefa e removida
 * ({@link #onTaskRemoved}).
 */
public final class TorriliaSipForegroundService extends Service {

  public static final int NO_FLAGS = 0;

  /**
   * Created once per instance and nulled in onDestroy, so a recreated service builds fresh locks.
   */
  public PowerManager.WakeLock wakeLock;

  public WifiManager.WifiLock wifiLock;

  /**
   * Retorna null pois este servico nao e ligado.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Verifica a existencia da configuracao SIP salva e inicia o registro e os wake-locks se necessario.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    NotificationManager mgr = NotificationManager.class.cast(getSystemService(NOTIFICATION_SERVICE));

    // Operacao idempotente, pode continuar rodando a cada start.
    if (mgr.getNotificationChannel("torrilia_sip_connection") != null) {
      mgr.deleteNotificationChannel("torrilia_sip_connection");
    }

    // Canal sem som, vibracao nem badge.
    NotificationChannel channel =
        new NotificationChannel(
            "torrilia_sip_v2", "Liga\u00ea! em execu\u00e7\u00e3o", NotificationManager.IMPORTANCE_DEFAULT);
    channel.setDescription("Mant\u00e9m o ramal conectado para receber chamadas.");
    channel.setSound(null, null);
    channel.enableVibration(false);
    channel.setShowBadge(false);
    mgr.createNotificationChannel(channel);

    // Abrir o app ao tocar na notificacao do servico.
    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
    // Stays null when no launch intent exists; tapping the notification then opens nothing.
    PendingIntent contentIntent = null;
    if (launchIntent != null) {
      launchIntent.setFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      contentIntent =
          PendingIntent.getActivity(
              this,
              0,
              launchIntent,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    NotificationBuilder nb = new NotificationBuilder(this, "torrilia_sip_v2");
    nb.notification.icon = getApplicationInfo().icon;
    nb.contentTitle = NotificationBuilder.limitLength("Liga\u00ea! ativo");
    nb.contentText = NotificationBuilder.limitLength("Aguardando chamadas da portaria.");
    nb.setFlag(Notification.FLAG_ONGOING_EVENT, true);
    nb.priority = Notification.PRIORITY_DEFAULT;
    nb.category = "service";
    nb.contentIntent = contentIntent;
    nb.visibility = Notification.VISIBILITY_PUBLIC;

    Notification notification = nb.build();

    // Tipos do servico em primeiro plano: microfone e camera so entram com a permissao concedida.
    // Se recusados, tenta de novo so como chamada telefonica.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      // Id 1001 keeps this notification apart from id 1000, which the call receiver cancels.
      startForeground(1001, notification);
    } else {
      // With both permissions granted, fgsType is 4 | 128 | 64 = 196, the number the warning log
      // prints.
      int fgsType = ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL;
      if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
          == PackageManager.PERMISSION_GRANTED) {
        fgsType |= ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
      }
      if (checkSelfPermission(android.Manifest.permission.CAMERA)
          == PackageManager.PERMISSION_GRANTED) {
        fgsType |= ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA;
      }
      boolean estabelecido = false;
      try {
        // Any exception here leads to the retry with the phone-call type alone.
        startForeground(1001, notification, fgsType);
        estabelecido = true;
      } catch (Exception e) {
        android.util.Log.w(
            "TorriliaSipService",
            "startForeground com tipos " + fgsType + " recusado, tentando so phoneCall",
            e);
      }
      if (!estabelecido) {
        try {
          startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        } catch (Exception e) {
          android.util.Log.e("TorriliaSipService", "startForeground recusado", e);
          // If both attempts fail, the service stops, and NOT_STICKY keeps the system from
          // recreating it.
          stopSelf();
          return START_NOT_STICKY;
        }
      }
    }

    // Cria ou atualiza o SipDoorManager compartilhado, sem inbox ativo.
    Context appCtx = getApplicationContext();
    SipDoorManager mgrSip = AppUtils.doorManager;
    if (mgrSip != null) {
      // Started from here, the manager's logger has no inbox. The call receiver binds callInbox on
      // answer or reject.
      AppUtils.activeInbox = null;
      mgrSip.screen =
          new SipLogger(
              null,
              new CallNotificationHandler(3, Objects.requireNonNull(appCtx.getApplicationContext())),
              29,
              false);
    } else {
      Context context = appCtx.getApplicationContext();
      SipLogger logger =
          new SipLogger(null, new CallNotificationHandler(3, Objects.requireNonNull(context)), 29, false);
      mgrSip = AppUtils.doorManager = new SipDoorManager(context, logger);
      AppUtils.activeInbox = null;
    }

    // Registra a conta salva se ainda nao estiver registrada
    SipAccountConfig sipPrefs =
        new CallNotificationHandler(Objects.requireNonNull(getApplicationContext())).loadConfig();
    // A null config means nothing is saved. Registration is skipped, but the locks and the
    // heartbeat below still apply.
    if (sipPrefs != null) {
      Account account = mgrSip.sipAccount;
      RegistrationState accountState = account != null ? account.getState() : null;
      // Any state but Ok reruns setup and resets registering to false. That includes a missing
      // account and a registration in progress.
      if (accountState != RegistrationState.Ok) {
        mgrSip.sipConfig = AppUtils.copyConfig(sipPrefs);
        mgrSip.registering = false;
        // Transport is always parsed from "tls" on this path.
        mgrSip.transport = SipDoorManager.parseTransport("tls");
        // The NAT policy is applied to the core before registration starts.
        mgrSip.configureNatPolicy(mgrSip.getOrCreateCore());
        mgrSip.startRegistration();
      }
    }

    // Wake lock parcial mantem a CPU acordada.
    PowerManager pm = PowerManager.class.cast(getSystemService(POWER_SERVICE));
    if (wakeLock == null) {
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Torrilia:SipWakeLock");
      // Sem contagem de referencias.
      if (wakeLock != null) {
        // Without reference counting, one release frees the lock however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);
      }
    }
    // Adquire por 10 minutos, ou renova o prazo se ja estiver ativo.
    if (wakeLock != null) {
      // Each 9 min heartbeat re-arms the 10 min timeout, so the lock never lapses in between.
      wakeLock.acquire(10 * 60 * 1000L);
    }

    // Wifi lock de alto desempenho.
    if (wifiLock == null) {
      WifiManager wm = WifiManager.class.cast(getApplicationContext().getSystemService(WIFI_SERVICE));
      wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Torrilia:SipWifiLock");
      // Sem contagem de referencias.
      if (wifiLock != null) {
        wifiLock.setReferenceCounted(false);
      }
    }
    if (wifiLock != null && !wifiLock.isHeld()) {
      // No timeout: the lock is held until onDestroy releases it.
      wifiLock.acquire();
    }

    // Agenda o heartbeat exato via AlarmManager em 9 minutos.
    Intent heartbeat = new Intent(getApplicationContext(), TorriliaSipForegroundService.class);
    heartbeat.setAction("br.com.torrilia.app.ACTION_HEARTBEAT");
    PendingIntent pHeartbeat =
        PendingIntent.getService(
            getApplicationContext(),
            2,
            heartbeat,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager amHeartbeat = AlarmManager.class.cast(getSystemService(Context.ALARM_SERVICE));
    amHeartbeat.setExactAndAllowWhileIdle(
        AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime() + 9 * 60 * 1000L,
        pHeartbeat);

    // Runs on every start, heartbeats included.
    InboxManager.instance.start(getApplicationContext());

    // After a kill, the system may recreate the service and pass a null intent. The intent is
    // never read here.
    return START_STICKY;
  }

  /**
   * Libera o wake lock e o wifi lock.
   */
  @Override
  public void onDestroy() {
    // Release errors are swallowed so that the fields are still cleared and super.onDestroy still
    // runs.
    try {
      if (wakeLock != null && wakeLock.isHeld()) {
        wakeLock.release();
      }
      if (wifiLock != null && wifiLock.isHeld()) {
        wifiLock.release();
      }
    } catch (Throwable throwable) {
      // Ignora excecao de liberacao
    }
    wakeLock = null;
    wifiLock = null;
    super.onDestroy();
  }

  /**
   * Se houver configuracao SIP salva, agenda o reinicio do servico em 1,5 s.
   */
  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);

    Context context = getApplicationContext();
    CallNotificationHandler fav = new CallNotificationHandler(context);
    SipAccountConfig prefs = fav.loadConfig();
    // Without a saved config, no restart is scheduled.
    if (prefs != null) {
      Intent serviceIntent =
          new Intent(getApplicationContext(), TorriliaSipForegroundService.class);
      // onStartCommand ignores the action, so this restart and the heartbeat run the same setup.
      serviceIntent.setPackage(getPackageName());
      PendingIntent pi =
          PendingIntent.getService(
              getApplicationContext(),
              1,
              serviceIntent,
              PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
      AlarmManager am = AlarmManager.class.cast(getSystemService(Context.ALARM_SERVICE));
      am.setExactAndAllowWhileIdle(
          AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1500L, pi);
    }
  }
}
