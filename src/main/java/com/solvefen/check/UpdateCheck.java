package com.solvefen.check;

import android.content.Context;
import android.os.Handler;

public class UpdateCheck extends Thread {
	// 제자리에서 다시 돌아오는 핸들러
	Handler han; 
	Context ctx;
	public UpdateCheck(Context ctx) {
		this.ctx = ctx;
		han = new Handler();
	}
	
	@Override
	public void run() {
	}
		
	}
