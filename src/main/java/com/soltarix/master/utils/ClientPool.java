/*
 * Keeps one lazily created, process-wide cached thread pool; submit hands each task to it, reusing
 * idle threads and starting new ones when all are busy.
 */
package com.soltarix.master.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClientPool {
	private static ClientPool instance;

	public ExecutorService executor;
	
	public static ClientPool getInstance(){
		if(instance==null){
			instance = new ClientPool();
		}
		return instance;
	}
	private ClientPool(){
		if (executor == null){
			executor = Executors.newCachedThreadPool();
		}
	}
	public void submit(Runnable r){
		executor.execute(r);
	}
	
}
