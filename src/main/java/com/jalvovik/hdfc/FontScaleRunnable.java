/*
 * Pushes the bank's fontSizeName into the web view by running setFontScale('name') there.
 */
package com.jalvovik.hdfc;

class FontScaleRunnable implements Runnable {
	final HDFCBank bank;

	FontScaleRunnable(HDFCBank bank) {
		this.bank = bank;
	}

	@Override
	public void run() {
		bank.appView.loadUrl("javascript:setFontScale('" + bank.fontSizeName + "');");
	}
}
