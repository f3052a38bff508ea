/*
 * Builds an incoming-call screen entirely in code that appears over the lock screen, with a logo,
 * a fixed message and a row holding a decline button and an accept button. sendCallAction routes a
 * chosen action: the answer action opens MainActivity carrying that action, and any other action
 * is broadcast only to this app's own receivers. Pressing back sends the reject action before the
 * activity closes. dpToPx converts every size used in the layout from dp to pixels.
 */
package br.com.torrilia.app;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import text.StringUtils;

import app.call.ui.WindowFlags;
import app.call.ui.CallActionClickListener;

public final class CallIncomingActivity extends Activity {

  public static final int NO_FLAGS = 0;

  /** Monta a tela de chamada recebida. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Android requires window features to be requested before any content is added, so this runs
    // before super.onCreate and well before setContentView at the end.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    // 1. Setup de Flags para aparecer sobre a tela de bloqueio
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      // From API 27 the lock-screen behaviour goes through WindowFlags plus a keyguard dismiss
      // request; older releases fall back to the window flags in the else branch.
      WindowFlags.showWhenLockedCall(this);
      WindowFlags.turnScreenOnCall(this);
      KeyguardManager keyguard =
          (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
      // With a null callback, the outcome of the dismiss request is never observed here.
      keyguard.requestDismissKeyguard(this, null);
    } else {
      getWindow().addFlags(
          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
              | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
              | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
              | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Manter a tela acesa enquanto a call activity estiver em foreground
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // 2. Layout da Tela de Chamada (Construido dinamicamente via Java)
    String name = getIntent().getStringExtra("extra_name");
    // A missing extra_name skips StringUtils.isBlank. The name is not shown anywhere in this layout.
    if (name != null) StringUtils.isBlank(name);

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackgroundColor(Color.parseColor("#0E1014"));
    // Sides get 28dp and top and bottom 72dp; at density 2.0 that is 56 px and 144 px.
    layout.setPadding(dpToPx(28), dpToPx(72), dpToPx(28), dpToPx(72));
    layout.setGravity(Gravity.CENTER);

    // Logomarca
    ImageView logoView = new ImageView(this);
    logoView.setImageResource(R.drawable.incoming_call_logo);
    // The logo is a fixed 180dp square, and adjustViewBounds keeps the image's aspect ratio within
    // it.
    int logoSize = dpToPx(180);
    LinearLayout.LayoutParams logoParams =
        new LinearLayout.LayoutParams(logoSize, logoSize);
    logoParams.gravity = Gravity.CENTER;
    logoView.setLayoutParams(logoParams);
    logoView.setAdjustViewBounds(true);
    layout.addView(logoView);

    // Texto padrao
    TextView textView = new TextView(this);
    textView.setText("Voc\u00EA est\u00E1 recebendo uma\nliga\u00E7\u00E3o da portaria");
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
    textView.setTextColor(Color.WHITE);
    textView.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams textParams =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    textParams.topMargin = dpToPx(15);
    textParams.bottomMargin = dpToPx(40);
    textView.setLayoutParams(textParams);
    layout.addView(textView);

    // 3. Botoes de Acao (Horizontal)
    LinearLayout buttonLayout = new LinearLayout(this);
    buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
    buttonLayout.setGravity(Gravity.CENTER);

    // Botao Recusar
    Button btnDecline = new Button(this);
    btnDecline.setText("Recusar");
    btnDecline.setBackgroundResource(R.drawable.btn_call_reject);
    btnDecline.setTextColor(Color.WHITE);
    btnDecline.setPadding(dpToPx(28), dpToPx(18), dpToPx(28), dpToPx(18));
    // A Button's style can impose a minimum width, so both minimum-width settings are zeroed to
    // let the weighted layout decide the real width.
    btnDecline.setMinWidth(0);
    btnDecline.setMinimumWidth(0);
    btnDecline.setStateListAnimator(null); // Desativa animacao de Sombra (Elevacao)
    // The listener receives this activity and code 0 for decline; the accept button gets code 1.
    btnDecline.setOnClickListener(new CallActionClickListener(this, 0));

    // Botao Atender
    Button btnAccept = new Button(this);
    btnAccept.setText("Atender");
    btnAccept.setBackgroundResource(R.drawable.btn_call_accept);
    btnAccept.setTextColor(Color.BLACK);
    btnAccept.setPadding(dpToPx(32), dpToPx(18), dpToPx(32), dpToPx(18));
    btnAccept.setTypeface(btnAccept.getTypeface(), Typeface.BOLD);
    btnAccept.setMinWidth(0);
    btnAccept.setMinimumWidth(0);
    btnAccept.setStateListAnimator(null); // Desativa animacao de Sombra (Elevacao)
    btnAccept.setOnClickListener(new CallActionClickListener(this, 1));

    // Parametros de Peso (Ate 50% cada)
    LinearLayout.LayoutParams declineParams =
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    // Width 0 with weight 1 on both buttons splits the row evenly, and this 8dp end margin plus
    // the 8dp start margin on accept leave a 16dp gap between them.
    declineParams.setMarginEnd(dpToPx(8));

    LinearLayout.LayoutParams acceptParams =
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    acceptParams.setMarginStart(dpToPx(8));

    buttonLayout.addView(btnDecline, declineParams);
    buttonLayout.addView(btnAccept, acceptParams);

    layout.addView(buttonLayout);
    setContentView(layout);
  }

  /**
   * The cast truncates toward zero: 15dp at density 2.625 is 39.375, giving 39 px.
   */
  public final int dpToPx(int dp) {
    return (int) (dp * getResources().getDisplayMetrics().density);
  }

  /** Encaminha a acao escolhida para o fluxo normal da chamada. */
  public final void sendCallAction(String action) {
    // Only the exact answer string opens MainActivity; every other string, reject included, takes
    // the broadcast branch. A null action would throw here.
    if (action.equals("br.com.torrilia.app.ACTION_ANSWER")) {
      // Ao atender na propria view, abre o app.
      Intent appOpen = new Intent(this, MainActivity.class);
      appOpen.setAction(action);
      // setFlags replaces any existing flags; REORDER_TO_FRONT brings an already running
      // MainActivity forward instead of stacking a new copy on top.
      appOpen.setFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_SINGLE_TOP
              | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(appOpen);
    } else {
      // Recusa apenas aciona o receiver da chamada.
      Intent intent = new Intent(action);
      // Restricting the package keeps the broadcast inside this app; TorriliaCallActionReceiver is
      // the receiver that handles the reject action.
      intent.setPackage(getPackageName());
      sendBroadcast(intent);
    }
  }

  // Permitir sair pelo botao voltar simula uma recusa
  @Override
  public void onBackPressed() {
    // The reject broadcast goes out before super.onBackPressed finishes the activity.
    sendCallAction("br.com.torrilia.app.ACTION_REJECT");
    super.onBackPressed();
  }
}
