/*
 * Connects the game to a payment and platform SDK through static state and static methods. init
 * must run first: it stores the activity, registers the payment delegate and asks for a product
 * sync. Purchase callbacks write the product id, message and state into public statics, then call
 * FishTycoon's transfer and completion hooks so the game can read them. The pay-limit and
 * more-game checks likewise set a flag and then push it through a native method, while the exit,
 * help, about and more-game pages are handed to DGC.
 */
package com.solmera.fishtycoonLeDou;

import android.os.Process;
import android.util.Log;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;

import java.util.List;

public class iDSManager
{
	private static PaymentAPI mAPI;
	private static FishTycoon host;
	
	private static final String TAG = "iDSVersion";
	
	public static String game_id = null;
	public static String open_id = null;	
	public static String session_id = null;	
	public static String nick_name = null;	
	public static String avatar_url = null;
	public static String operatorType = null;
	public static String currentPayProductId = "";
	public static String currentPayErrorMsg = "";	
	/**
	 * 0 while a purchase is pending (set by iDSPayment), 1 after the delegate reports success, 2
	 * after it reports failure.
	 */
	public static int currentPayState = 0;
	/**
	 * 1 when the current pay limit allows the requested amount, otherwise 0; each check resets it
	 * to 0 first.
	 */
	public static int canBuyByPayLimit = 0;
	public static int needShowMoreGameBtnInfo = 0;
	public static boolean already_login = false;
	
	public static void init(FishTycoon actitvity){
        host = actitvity;

        // Later PaymentAPI.getInstance(host) calls use the host stored here, so init has to come
        // before payments and limit checks.
        mAPI = PaymentAPI.getInstance(host);
        mAPI.setDelegate(mPaymentDelegate);

        // Sync
        mAPI.syncProducts();
	}
	
    private static PaymentDelegate mPaymentDelegate = new PaymentDelegate() {
        @Override
        public void onProductsSynced(List<PayableProduct> products) {

            Log.e(TAG, "onProductsSynced");
        }

        @Override
        public void onProductsSyncFailed(PaymentError error) {

        	Log.e(TAG, "onProductsSyncFailed");
        }

        @Override
        public void onProductPurchased(PayableProduct product) {

        	Log.e(TAG, "onProductPurchased");
        	
        	// The fields are set before TransferPaymentInfoToGame so the game reads this
        	// purchase's values rather than the previous ones.
        	currentPayProductId = product.identifier;
			currentPayErrorMsg = "payment successful";
			currentPayState = 1;
			
			FishTycoon.TransferPaymentInfoToGame();           //关键函数，注意调用方式
			FishTycoon.OnPayComplete();
        }

        @Override
        public void onProductPurchaseFailed(PayableProduct product, PaymentError error) {

        	Log.e(TAG, "onProductPurchaseFailed");
        	
        	currentPayProductId = product.identifier;
			currentPayErrorMsg = error.getErrorMessage();;
			currentPayState = 2;
			
			FishTycoon.TransferPaymentInfoToGame();        //关键函数，注意调用方式
			FishTycoon.OnPayComplete();
        }
    };
    
	public static void sdkShowDashBoard()
	{
	}
	
	public static void iDSCheckLimitPay(int money)
	{
		canBuyByPayLimit = 0;
		boolean is_operator_version = DGC.isOperaterVersion();
		float limitB = 0;
		
		// Non-operator builds skip the balance check entirely and always allow buying.
		if (is_operator_version)
		{
			int pay_status_v = PaymentAPI.getInstance(host).getPaymentStatus();
			// statuses 2 and 3 mean payment is currently blocked by a limit
			if (pay_status_v != 2 && pay_status_v != 3)
			{
				// limitB becomes the smaller of the daily and monthly balances; for example, daily
				// 30 and monthly 50 give 30, so money 40 is refused and money 20 is allowed.
				if (PaymentAPI.getInstance(host).getDailyBalance() < PaymentAPI.getInstance(host).getMonthlyBalance())
					limitB = PaymentAPI.getInstance(host).getDailyBalance();
				else
					limitB = PaymentAPI.getInstance(host).getMonthlyBalance();
					
				// money -1 only asks whether any balance remains, so limitB just has to be above
				// 0.
				if (money == -1) //判断是否只要大于0就可以了
				{
					if (limitB > 0)
						canBuyByPayLimit = 1;
				}
				else
				{
				
					if (limitB >= money)
						canBuyByPayLimit = 1;
				}
			}
			else
			{
				canBuyByPayLimit = 0;
			}
			
		}
		else
			canBuyByPayLimit = 1;
			
		Log.e(TAG, "is_operator_version = " + is_operator_version + " limitB = " + limitB + " money = " + money + " canBuyByPayLimit = " + canBuyByPayLimit);	
		
		// Called after canBuyByPayLimit is final so the native side reads the fresh value.
		TransferPayLimitInfoToGame();
	
	}
	
	public static void iDSCheckNeedShowMoreGame()
	{
		if (DGC.isMoreGameEnabled())
			needShowMoreGameBtnInfo =  1;
		else
			needShowMoreGameBtnInfo = 0;
		
		TransferNeedShowMoreGameInfoToGame();
	}

	public static void iDSOperatorVersionExitGame()
	{
		DGC.showExit(new DGC.ExitCallback() {
		@Override
		public void onConfirmExit() {
			Log.i(TAG, "china mobile version exit process");
			iDSNormalExitGame();
		}
		@Override
		public void onCancelExit() {
			Log.i(TAG, "china mobile version canel exit");
			// Cancelling the exit before login reopens the login layer.
			if (!already_login)
			{
				host.showLoginLayer();
			}
		}
		});
	}
	
	public static void iDSOpenHelpPage()
	{
		DGC.showGuidePage();
	}
	
	public static void iDSOpenMoreGamePage()
	{
		DGC.showMoreGames();
	}
	
	public static void iDSOpenAboutPage()
	{
		DGC.showAboutPage();
	}
	
	public static void iDSNormalExitGame()
	{
		host.finish();
        // The process is killed right after the activity finishes, so nothing after this call
        // runs.
        Process.killProcess(Process.myPid());
	}

	public static void iDSPayment(int sid)
	{       
		Log.e(TAG, "idsPayment");
		String pay_id = null;
	
		// Maps store ids 2000 to 2010 to product identifiers; any other sid leaves pay_id null.
		if (sid == 2000)
		{
			pay_id = "com.solmera.fish.25";
		}
		else if (sid == 2001)
		{
			pay_id = "com.solmera.fish.100";
		}			
		else if (sid == 2002)
		{
			pay_id = "com.solmera.fish.210";
		}			
		else if (sid == 2003)
		{
			pay_id = "com.solmera.fish.340";
		}		
		else if (sid == 2004)
		{
			pay_id = "com.solmera.fish.1000";
		}				
		else if (sid == 2005)
		{
			pay_id = "com.solmera.fish.2000";
		}			
		else if (sid == 2006)
		{
			pay_id = "com.solmera.fish.5000";
		}
		else if (sid == 2007)
		{
			pay_id = "com.solmera.fish.10000";
		}
		else if (sid == 2008)
		{
			pay_id = "com.solmera.coin.30000";
		}
		else if (sid == 2009)
		{
			pay_id = "com.solmera.coin.200000";
		}	
		else if (sid == 2010)
		{
			pay_id = "com.solmera.coin.1000000";
		}			
		
		Log.e(TAG, "Ledou buy sig = " + pay_id);
		// Reset to pending so the game does not read the state left by an earlier purchase before
		// the delegate reports.
		currentPayState = 0;	
		
		PaymentAPI.getInstance(host).purchaseProduct(host, pay_id);
	}
	
	
	/**
	  	*  C++端接口
	*/
     //to game interface
    public static native void TransferNeedShowMoreGameInfoToGame();
    public static native void TransferPayLimitInfoToGame();
}
