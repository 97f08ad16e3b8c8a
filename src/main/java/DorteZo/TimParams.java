/*
 * Plain holder of TIM parameters whose string fields all start empty rather than null.
 */
package DorteZo;

public class TimParams {

	public String timVersion;
	public String lifeCycle;
	public String tpId;
	public String tpIdNo;
	public String itemProfile;
	public String certificate;
	
	public TimParams(){
		timVersion="";
		lifeCycle="";
		tpId="";
		tpIdNo="";
		itemProfile="";
		certificate="";			
	}
}
