/*
 * Calls the page's setFontScale JavaScript function, passing the bank's current fontSizeName as a
 * single-quoted string.
 */
package com.jalvovik.hdfc;

class FontScaleRefreshRunnable implements Runnable {
	final HDFCBank bank;

	FontScaleRefreshRunnable(HDFCBank bank) {
		this.bank = bank;
	}

	@Override
	public void run() {
		bank.appView.loadUrl("javascript:setFontScale('" + bank.fontSizeName
				+ "');");
	}
}
