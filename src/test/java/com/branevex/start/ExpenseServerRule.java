package com.branevex.start;

import com.branevex.db.BraneVexHelperManager;
import com.branevex.server.ExpenseServer;

import org.junit.rules.ExternalResource;

/** The expense server stand-in on a free port of this machine, where branevex.server.url points the app, for each test. */
public class ExpenseServerRule extends ExternalResource {

	private ExpenseServer server;

	@Override
	protected void before() throws Throwable {
		server = ExpenseServer.start(0);
		System.setProperty("branevex.server.url", server.getUrl());
	}

	@Override
	protected void after() {
		// the app's other users of the shared database (cache, services, screens) keep their
		// helpers; close it so that later tests open a fresh one
		for (int i = 0; i < 100; i++) {
			BraneVexHelperManager.releaseHelper();
		}
		System.clearProperty("branevex.server.url");
		server.stop();
	}

	public ExpenseServer get() {
		return server;
	}
}
