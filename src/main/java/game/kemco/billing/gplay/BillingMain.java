/*
 * Tracks one Google Play billing exchange. pay_result compares each result with the stored
 * content. A repeated result with code 0, the same data and an empty purchase string alternates
 * between access_Activity and notBilling by toggling http_flag. Any other result is stored, split
 * and passed to item_Get. The hook methods have empty bodies in this class.
 */
package game.kemco.billing.gplay;

import android.app.Activity;

import com.decryptstringmanager.DecryptString;

import game.kemco.billing.common.http.httpres;

public class BillingMain {

	private Activity act;
	private boolean http_flag;
	private String dlContent;
	private String pacName;
	private String item="";
	private httpres http;

	public BillingMain(Activity ac, String dl) {
		act=ac;
		http_flag=true;
		dlContent=dl;
		pacName=act.getPackageName();
	}

	public void start_Billing(String host){
		item=host;
		payInfo();
	}

	public void payInfo(){
		// Releases the held httpres, if any; start_Billing stores the host in item and then calls
		// this.
		if(http!=null){
			http.free_httpres();
			http=null;
		}
	}

	public int payPoint_re(String datas) {
		int kinngaku=-1;
		// Non-numeric input, or null, yields -1; for example, "120" gives 120 and "abc" gives -1.
		try{
			kinngaku=Integer.parseInt(datas);
		}catch(NumberFormatException e){
			kinngaku=-1;
		}
		return kinngaku;
	}

	public void pay_result(int m_Response, String m_Data, String m_Purchas) {
		String[] par;
		String[] purchas;
		int res=0;

		// m_Data must be non-null. The first matching repeat sets the flag to false and calls
		// access_Activity, and the next one calls notBilling and sets it back to true.
		if ((m_Response==res)&&(m_Data.equals(dlContent))&&(m_Purchas.equals(""))) {
			if(http_flag==false){
				http_flag=true;
				notBilling();
			} else {
				http_flag=false;
				access_Activity();
			}
			return;
		}
		dlContent=m_Data;
		par = dlContent.split(DecryptString.decryptString("fdae85338894153fcb95a2b6cbca8b2e"),0);
		purchas = m_Purchas.split(DecryptString.decryptString("fdae85338894153fcb95a2b6cbca8b2e"),0);
		// A new result resets the toggle, so the next repeat starts again from access_Activity.
		http_flag=true;
		item_Get(m_Response,par,m_Data,purchas);
	}

	public void payInfo_error(String s){
		http_flag=true;
		biillingError(s);
	}

	public void item_Get(int m_Response,String[] par,String m_Data,String[] m_Purchas){}

	public void access_Activity(){}

	public void biillingError(String err){}

	public void notBilling() {}

	public void pay_result() {}

	public void getGplayItemList(){}

	public void getGplayItemList(String[] temp){}
}
