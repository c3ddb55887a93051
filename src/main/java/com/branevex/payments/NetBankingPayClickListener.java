/*
 * Handles the netbanking Pay button. It picks the grid selection if there is one, otherwise the
 * spinner selection, logs the choice, then either opens a redirect URL or passes the bank's
 * arguments on as globals.
 */
package com.branevex.payments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.utils.StringUtils;

/**
 * Listener for button click of 'Pay' button in netbanking section.  If there
 * is no selection then shows an appropriate error message, if an item is selected,
 * logs the choice and triggers flow to get it processed.
 */
final class NetBankingPayClickListener implements View.OnClickListener {
  final NetBankingHandler handler;

  NetBankingPayClickListener(NetBankingHandler handler) {
    this.handler = handler;
  }

  @Override
  public void onClick(View v) {
    String bankNameSelected = handler.paymentDescription;
    // A grid selection wins; the spinner is read only when no grid cell set a biller id, and index
    // 0 counts as no choice.
    if (StringUtils.isEmpty(handler.billerId)) {

      int selectedIndex = handler.bankNamesSpinner.getSelectedItemPosition();
      if (selectedIndex == 0) {
        handler.refreshOnUiThread();
        Utils.showErrorToast(handler.activity, "Please select a bank", Toast.LENGTH_LONG);
        return;
      }
      handler.billerId = handler.argsArray[selectedIndex];
      bankNameSelected = handler.bankNames[selectedIndex];
    }

    // billerId holds "@@@@"-separated arguments; for "A@@@@B" the globals get "#nb_arg_0#" = A and
    // "#nb_arg_1#" = B.
    String[] args = handler.billerId.split("@@@@");
    Bundle options = new Bundle();
    options.putString("Biller", handler.billerName);
    options.putString("Step", "Pay NetBanking");
    options.putString("Bank", bankNameSelected);
    options.putString("Mode", "NB");
    options.putString("Direction", "Forward");
    handler.activity.logEvent("Bill Pay Mode", options);

    if (args[0].startsWith("SELF-NB")) {
      // The URL is the part of the first argument after the first literal "$$$$", up to any next
      // "$$$$".
      String redirectUrl = args[0].split("\\$\\$\\$\\$")[1];
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(redirectUrl));
      handler.checkForHomeBank(intent, bankNameSelected);
      

    } else {
      Bundle globals = new Bundle();
      for (int i = 0; i < args.length; i++) {
        globals.putString("#nb_arg_" + i + "#", args[i]);
      }

      globals.putString("#payment_mode#", "NB");
      handler.requestListener.updateGlobals(globals);
      // When paymentModeFirst is false the request starts directly. Otherwise a Go action with
      // null view and event is sent through the shared editor-action listener.
      if (!handler.paymentModeFirst) {
        handler.requestListener.initiateRequest();
      } else {
        handler.editorActionListener.onEditorAction(null, EditorInfo.IME_ACTION_GO, null);
      }
    }
  }
}
