/*
 * Builds transaction and report records from parse events: startElement opens a record or
 * sub-element, characters keeps its text, and endElement copies that text into the open object or
 * into scratch container values. The in* flags decide where each value goes. When a record ends,
 * its finish method runs a syntax check. A result of 0 starts signature verification on a separate
 * thread, which records its own outcome; other results are recorded at once through
 * setVerifyResults and transactionList.finishTransaction. setTIMList must be called before
 * parsing, because timParams and record end tags read timList.
 */
package DorteZo;

import WelleVik.verify;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import tables.TimList;
import tables.TransactionList;

public class BasicHandler {

	Transaction TR; 
	TransactionEncoded TRe; 
	Report RP; 
	ReportEncoded RPe; 
	
	String content; 

	
	TransactionContainer Con1; 
	TransactionContainer Con2; 
	TransactionContainer Con3; 
	TransactionContainer Con4; 
	TransactionContainer Con5; 
	TransactionContainer Con6; 
	ReportContainer rCon1; 
	ReportContainer rCon2; 
	ReportContainer rCon3; 
	ReportContainer rCon4; 
	ReportContainer rCon5; 
	ReportContainer rCon6; 
	transactionContainerTDTT  ConThirdparty;
	transactionContainerTDTT  ConDeliverynote;
	ReportContainerTDTT rConThirdparty;
	ReportContainerTDTT rConDeliverynote;
	ReportContainerTDTT rTraining;

	String turnover; 
	String turnoverNeg; 
	String turnoverthird; 
	String vat; 
	String vatRate; 
	boolean overflow;
	boolean vatChange;
	boolean deliverynote;
	String cnt; 
        
	String sig; 
	Item Item; 
	String profile;  

	HashBuff itemList; 
	HashBuff transactionBuff; 

	
	/**
	 * Number of verification threads currently running; raised by addProc in the task constructor
	 * and lowered by removeProc when the task ends. verify's throttle loop reads it.
	 */
	volatile Integer laufendeVerifikationen;
	TimList timList;

	/**
	 * Flags for which element is open; endElement uses them to route leaf values. A report flag is
	 * checked before a transaction flag.
	 */
	boolean inTIM=false;
	boolean inTR=false;
	boolean inTRe=false;
	boolean inRP=false;
	boolean inRPe=false;
	boolean inItem=false;
	boolean inItemList=false;
        

	public SAXHandler zielHandler; 
        
        String tim_tp_id;
        String tim_tp_id_no; 

	private TimParams TIM;  
	TransactionList transactionList; 
	
	
	/**
	 * Clears the scratch values at the start of each container. A container with no vatChange or
	 * overflow child then gets false, and missing text children get an empty string, instead of
	 * values left over from the previous container.
	 */
	private void resetContainer() {
		turnover=""; 
		turnoverNeg=""; 
		turnoverthird="";
		vat=""; 
		vatRate=""; 
		overflow=false; 
		vatChange=false; 
		cnt=""; 
	}

        
	/**
	 * Waits in 1 ms sleeps while more than twice the processor count of checks are running, then
	 * starts one more. For example, on 4 processors the limit is 8, so it waits while 9 or more
	 * are running.
	 */
	private void verify(Object trType, BasicHandler handler) {
		int maxThreadCount=2 
				* Runtime.getRuntime().availableProcessors();

		while (handler.laufendeVerifikationen>maxThreadCount)
				{
		
		try {
				    
				    Thread.sleep(1); 
				}
				catch(InterruptedException ex)
				{
				    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
				}

			}
			// The task constructor captures the current buffer, signature, profile and transaction
			// entry, and raises the counter on this thread. This happens before the next start tag
			// replaces transactionBuff and sig.
			Thread th = new Thread(new taskVerifyTR(trType, handler));
			th.start(); 
				}

	
	synchronized  public void addProc() {
		laufendeVerifikationen++; 
	}	

        
	synchronized public void removeProc() {
		laufendeVerifikationen--; 
	}	
        
	public void startElement(String uri,
            String localName,
            String qName) {

switch (qName) {
  case "timParams":
	TIM = new TimParams();
	inTIM=true; 
      break;
  // Each record start creates a new object, empties sig, starts a fresh hash buffer and opens a
  // new entry in transactionList. The later record cases repeat this pattern.
  case "transaction":
	TR = new Transaction("transaction");
	inTR=true; 
	sig=""; 
	transactionBuff = new HashBuff();  
	transactionList.newTransaction(); 
      break;
  case "transactionEncoded":
	TRe = new TransactionEncoded("transactionEncoded");
	inTRe=true; 
	sig=""; 
	transactionBuff = new HashBuff();  
	transactionList.newTransaction(); 
      break;
  case "report":
	RP = new Report();
	inRP=true; 
	sig=""; 
	transactionBuff = new HashBuff();  
	transactionList.newTransaction(); 
      break;
  case "reportEncoded":
	RPe = new ReportEncoded();
	inRPe=true; 
	sig=""; 
	transactionBuff = new HashBuff();  
	transactionList.newTransaction(); 
      break;
  case "item":
	  Item= new Item();
	inItem=true; 
      break;
  case "itemList":
	  itemList =new HashBuff();
	inItemList=true; 
      break;
  case "containerVat1":
      // A transaction container is created only inside a transaction and a report container only
      // inside a report. The matching end tag fills the container from the scratch values.
      resetContainer(); 
      if (inTR)
    	  Con1=new TransactionContainer(); 
      if (inRP)
    	  rCon1=new ReportContainer(); 
      break;
  case "containerVat2":
      resetContainer(); 
      if (inTR)
    	  Con2=new TransactionContainer(); 
      if (inRP)
    	  rCon2=new ReportContainer(); 
      break;
  case "containerVat3":
      resetContainer(); 
      if (inTR)
    	  Con3=new TransactionContainer(); 
      if (inRP)
    	  rCon3=new ReportContainer(); 
      break;
  case "containerVat4":
      resetContainer(); 
      if (inTR)
    	  Con4=new TransactionContainer(); 
      if (inRP)
    	  rCon4=new ReportContainer(); 
      break;
  case "containerVat5":
      resetContainer(); 
      if (inTR)
    	  Con5=new TransactionContainer(); 
      if (inRP)
    	  rCon5=new ReportContainer(); 
      break;
  case "containerVat6":
      resetContainer(); 
      if (inTR)
    	  Con6=new TransactionContainer(); 
      if (inRP)
    	  rCon6=new ReportContainer(); 
      break;
  case "containerThirdparty":
      resetContainer(); 
      if (inTR)
    	  ConThirdparty=new transactionContainerTDTT(); 
      if (inRP)
    	  rConThirdparty=new ReportContainerTDTT(); 
      break;
  case "containerDeliverynote":
      resetContainer(); 
      if (inTR)
    	  ConDeliverynote=new transactionContainerTDTT(); 
      if (inRP)
    	  rConDeliverynote=new ReportContainerTDTT(); 
      break;
  case "containerTraining":
      resetContainer(); 
	  // The training container is created without checking any flag; only the report branch of its
	  // end tag uses it.
	  rTraining=new ReportContainerTDTT(); 
      break;
  case "trData":
	  TR = new Transaction("trData");
		inTR=true; 
		sig=""; 
		transactionBuff = new HashBuff(); 
		transactionList.newTransaction();
		break;
  case "taxpayer":
	  TR = new Transaction("trTaxpayer");
		inTR=true; 
		sig=""; 
		transactionBuff = new HashBuff(); 
		transactionList.newTransaction();
		// Drops any earlier item list, so a taxpayer record is not finished with items from a
		// previous record.
		itemList=null; 
		break;
  case "trTimestamp":
	  TR = new Transaction("trTimestamp");
		inTR=true; 
		sig=""; 
		transactionBuff = new HashBuff(); 
		transactionList.newTransaction();
		break;
  case "trDataEncoded":		  
	  TRe = new TransactionEncoded("trDataEncoded");
		inTRe=true; 
		sig=""; 
		transactionBuff = new HashBuff(); 
		transactionList.newTransaction();
	  break;  
  case "trTaxpayerEncoded":		  
	  TRe = new TransactionEncoded("trTaxpayerEncoded");
		inTRe=true; 
		sig=""; 
		transactionBuff = new HashBuff(); 
		transactionList.newTransaction();
	  break;		  
  case "trTimestampEncoded":
	  TRe = new TransactionEncoded("trTimestampEncoded");
		inTRe=true; 
		sig=""; 
		transactionBuff = new HashBuff(); 
		transactionList.newTransaction();
	  break;	  
  case "itemListEncoded":
	break;	  
     }

 } 
	
	public void characters(char ch[],
            int start,
            int length) {
		// Holds the trimmed text of the latest characters call; the end tag of a leaf element
		// reads it.
		content = String.copyValueOf(ch, start, length).trim(); 
} 

	public void endElement(String uri,
			String localName,
			String qName){

		int syntResult;
// Container and record end tags consume values stored by earlier child end tags, so children must
// close before their parent.
switch (qName) {
case "timParams":
	try {
		// A non-zero code from finishTIM is recorded as a result; either exception is recorded as
		// -1.
		Integer res = timList.finishTIM(TIM); 
		if (res!=0)
		setVerifyResults(0, 0, res);
	} catch (CertificateException ex)   {
			Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
			setVerifyResults(0, 0, -1);
		}
	 catch (NoSuchProviderException ex) {
			Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);       
			setVerifyResults(0, 0, -1);
		} 
	inTIM=false; 
    break;
case "taxpayer":
	itemList=null;
	// A taxpayer record is finished without containers or items, and with empty date, time and
	// operatorId.
	Con1=null; 
	Con2=null; 
	Con3=null; 
	Con4=null; 
	Con5=null; 
	Con6=null; 
	ConThirdparty=null; 
	ConDeliverynote=null; 
	TR.date=""; 
	TR.time="";
	TR.operatorId="";
	// falls through to finish the taxpayer entry like a transaction
case "transaction":
	TR.sig = sig;
	try {
		// A syntax result of 0 hands the record to asynchronous verification, which finishes the
		// entry itself. Any other code finishes the entry with that code. An exception finishes it
		// with -1.
		syntResult = TR.finish(transactionBuff, itemList, Con1, Con2, Con3, Con4, Con5, Con6,ConThirdparty, ConDeliverynote, timList);
		if (syntResult == 0)
			verify(TR, this);
		else
		{
			transactionList.finishTransaction
			(transactionList.getCurrentTr(), TR,syntResult, profile);
			setVerifyResults(0, 0, syntResult);
		}
	} catch (NoSuchAlgorithmException | IOException ex) {                
	    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
	    transactionList.finishTransaction(transactionList.getCurrentTr(), TR, -1, profile);
	    setVerifyResults(0, 0, -1);
	}
    	// Cleared so the next transaction cannot pass these containers to finish.
    	Con1=null; 
    	Con2=null; 
    	Con3=null; 
    	Con4=null; 
    	Con5=null; 
    	Con6=null; 
    	ConThirdparty=null; 
    	ConDeliverynote=null; 
		inTR=false; 
      break;
case "transactionEncoded":
case "trTaxpayerEncoded":
	try {
		// If finish throws, sig keeps its earlier value (the sig element's text or "").
		// Verification is still started, since encoded records get no syntax-result branch.
		sig = TRe.finish(transactionBuff, timList);
		} catch (Exception ex) {                
		    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
	verify(TRe, this);
	inTRe=false; 
      break;
case "report":
	RP.sig = sig;
	try {
		// On either exception the error is only logged: no result is recorded and the entry is not
		// finished.
		syntResult = RP.finish(transactionBuff, null, rCon1, rCon2, rCon3, rCon4, rCon5, rCon6,rConThirdparty, rConDeliverynote, rTraining, timList);
		if (syntResult == 0)
			verify(RP, this);
		else
		{
			transactionList.finishTransaction(transactionList.getCurrentTr(), RP, syntResult, profile);
			setVerifyResults(0, 0, syntResult);
		}
	} catch (UnsupportedEncodingException ex) {                
	    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
	} catch (NoSuchAlgorithmException ex) {                
	    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
	}
	rCon1=null;
	rCon2=null; 
	rCon3=null; 
	rCon4=null; 
	rCon5=null; 
	rCon6=null; 
	rConThirdparty=null; 
	rConDeliverynote=null;
	rTraining=null; 
	inRP=false; 
      break;
case "item":
	try {
		// The item is added to transactionList even when adding it to itemList throws.
		Item.addItem(itemList);
	} catch (Exception ex) {                
    	    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
    	}
	transactionList.addItem(Item); 
	inItem=false; 
      break;
case "itemList":
   // trNr stays empty when the item list is not inside a transaction. Item is null only if no item
   // element has started yet in this handler.
   String   trNr="";
	if (inTR)
		trNr=TR.seqNoTransaction; 
	try {
		if (Item!=null)
		Item.finishItemList(itemList, trNr); 
	} catch (Exception ex) {                
    	    Logger.getLogger(BasicHandler.class.getName()).log(Level.SEVERE, null, ex);
    	}
      break;
case "reportEncoded":
	try {
		sig = RPe.finish(transactionBuff, timList); 
	} catch (Exception ex) {                
    	    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
    	}
	verify(RPe, this);
	inRPe=false; 
      break;
			
case "timVersion":
	if (TIM!=null)
	TIM.timVersion=content; 
	break;		
// Inside timParams the value goes to the TIM parameters; it can also go to the open report, or
// otherwise to the open transaction.
case "tpId":
	if (inTIM)
		TIM.tpId=content; 
	if (inRP)
		RP.tpId=content; 
	else if (inTR)
		TR.tpId=content; 
      break;

case "tpIdNo":
	if (inTIM)
		TIM.tpIdNo=content; 
	if (inRP)
		RP.tpIdNo=content; 
	else if (inTR)
		TR.tpIdNo=content; 

	break;		
case "lifeCycle":
	if (inTIM)
	TIM.lifeCycle=content;
	if (inRP)
		RP.lifeCycle=content; 

	break;

case "itemProfile":
	if (inTIM)
		TIM.itemProfile=content; 
	break;

case "certificate":
	if (inTIM)
		TIM.certificate=content; 
	break;

case "date":
	if (inTR)
		TR.date=content; 
	else if (inRP)
		RP.date=content; 
      break;
case "time":
	if (inTR)
		TR.time=content; 
	else if (inRP)
		RP.time=content; 
      break;

case "itemListEncoded":
	if (inTRe)
		TRe.itemListEncoded=content; 
	if (inRPe)
		RPe.itemListEncoded=content; 
      break;

case "transactionRequest":
	if (inTRe)
		TRe.transactionRequest=content; 
      break;

case "transactionResponse":
	if (inTRe)
		TRe.transactionResponse=content; 
      break;

case "reportRequest":
	if (inRPe)
		RPe.reportRequest=content; 
      break;
case "reportResponse":
	if (inRPe)
		RPe.reportResponse=content; 
	break;
case "seqNoReport":
	if (inRP)
		RP.seqNoReport=content; 
	break;
case "seqNoTransactionFirst":
	if (inRP)
		RP.seqNoTransactionFirst=content; 
	break;
case "seqNoTransactionLast":
	if (inRP)
		RP.seqNoTransactionLast=content; 
	break;
case "operatorId":
	if (inTR)
		TR.operatorId=content; 
      break;
case "currency":
	if (inTR)
		TR.currency=content; 
      break;
case "hashTransactionItems":    
	if (inTR)
		TR.hashTransactionItems=content; 
      break;

case "seqNoTransaction":
	if (inTR)
		TR.seqNoTransaction=content; 
      break;
case "vatAddon":
	// Presence flags: the element's existence sets true and its text is ignored.
	if (inTR)
		TR.vatAddon=true; 
      break;
case "training":
	if (inTR)
		TR.training=true; 
      break;
case "deliverynote":
	if (inTR)
		TR.deliverynote=true; 
      break;
// Transaction containers take the third-party turnover; report containers take overflow and
// vatChange instead.
case "containerVat1":   
	if (inTR)           
		Con1.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate); 
	if (inRP)
                rCon1.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
      break;
case "containerVat2":           
	if (inTR) 
		Con2.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
	if (inRP)
                rCon2.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
      break;
case "containerVat3":           
	if (inTR) 
		Con3.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
	if (inRP)
                rCon3.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
      break;
case "containerVat4":           
	if (inTR) 
		Con4.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
	if (inRP)
                rCon4.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
      break;
case "containerVat5":           
	if (inTR) 
		Con5.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
	if (inRP)
                rCon5.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
      break;
case "containerVat6":           
	if (inTR) 
		Con6.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
	if (inRP)
                rCon6.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
      break;
case "containerThirdparty":           
	// The third-party, delivery-note and training containers carry only turnover with turnoverNeg
	// or cnt and overflow.
	if (inTR)  
		ConThirdparty.setData(turnover, turnoverNeg);
	if (inRP)
                rConThirdparty.setData(turnover, cnt, overflow);
      break;
case "containerDeliverynote":           
	if (inTR)  
		ConDeliverynote.setData(turnover, turnoverNeg);
	if (inRP)
                rConDeliverynote.setData(turnover, cnt, overflow);
      break;
case "containerTraining":           
	if (inRP)
                rTraining.setData(turnover, cnt, overflow);
      break;
case "turnover":
	// Scratch values collected from child elements until the enclosing container's end tag.
	turnover=content; 
      break;
case "turnoverNeg":
	turnoverNeg=content; 
      break;
case "turnoverthirdparty":
	turnoverthird=content; 
      break;
case "vat":
	vat=content; 
      break;
case "vatRate":
	vatRate=content; 
      break;
case "overflow":
	// Set by presence and cleared again by resetContainer at the next container start.
	overflow=true; 
      break;
case "vatChange":
	vatChange=true; 
      break;
case "cnt":
	cnt=content; 
      break;
case "sig":
	// Stored here, then copied into the record at its end tag or captured by the verification
	// task.
	sig=content; 
      break;
case "qnt":
	// Item fields assume an item start tag has already created Item.
	Item.qnt=content; 
      break;
case "unit":
	Item.unit=content; 
      break;
case "name":
	Item.name=content; 
      break;
case "discountSurcharge":
	Item.discountSurcharge=true; 
      break;
case "voucher":
	Item.voucher=true; 
      break;
case "thirdParty":
	Item.thirdParty=true; 
      break;
case "price1":
	Item.price1=content; 
      break;
case "price2":
	Item.price2=content; 
      break;
case "price3":
	Item.price3=content; 
      break;
case "price4":
	Item.price4=content; 
      break;
case "price5":
	Item.price5=content; 
      break;
case "price6":
	Item.price6=content; 
      break;
}
	}
	
	/**
	 * Runnable handed to a new Thread by verify; it checks one record's buffer against its
	 * signature.
	 */
	class taskVerifyTR extends Thread {
		Object trType; 
		String myProfile; 
		HashBuff myTransactionBuff; 
		String mySig; 
		BasicHandler handler; 
		Object ziel;

		public taskVerifyTR(Object trType, BasicHandler handler) {
			myProfile = handler.profile;  
			this.trType = trType;
			myTransactionBuff = handler.transactionBuff; 
			mySig =handler.sig; 
			this.handler = handler;
			ziel=handler.transactionList.getCurrentTr(); 
			handler.addProc(); 
		}

		@Override
		public void run() {
        	
        	verify verifyer =new verify(); 
	        // Stays -1 if verifydata throws, so a failed check is recorded as -1.
	        int result=-1; 
	        
	        try {
				result=verifyer.verifydata(myTransactionBuff, mySig);
			} catch (CertificateException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
				return;
			} catch (NoSuchAlgorithmException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
				return;
			} catch (NoSuchProviderException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
				return;
			} catch (InvalidKeyException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
				return;
			} catch (SignatureException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
				return;
			} catch (IOException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
				return;
			}  finally {                  //beim Beenden, egal aufgrund von Exception oder Erfolg
        	    // Runs on every exit, including the returns in the catch blocks. The result is
        	    // therefore always recorded, the entry always finished and the counter always
        	    // lowered.
        	    setVerifyResults(0, 0, result);
				// Casts to the runtime type so the matching finishTransaction overload is chosen.
				if (trType instanceof Transaction)
					handler.transactionList.finishTransaction(ziel, (Transaction) trType, result, myProfile);
	        	else if (trType instanceof TransactionEncoded)
	        	     	handler.transactionList.finishTransaction(ziel, (TransactionEncoded) trType, result, myProfile);
				else if (trType instanceof Report) 
			    	handler.transactionList.finishTransaction(ziel, (Report) trType, result, myProfile);
				else if (trType instanceof ReportEncoded) 
			    	handler.transactionList.finishTransaction(ziel, (ReportEncoded) trType, result, myProfile);
			    handler.removeProc(); 
        }
			
			
			
		}

	}

	/**
	 * Records one check result and keeps a summary: the first non-zero result becomes the sum, and
	 * any negative result replaces it. For example, results 3, 5, -2 give sums 3, 3, -2. Every
	 * caller shown passes 0 for line and column. Because the method is synchronized, verification
	 * threads and the parsing thread update the results one at a time.
	 */
	synchronized private void setVerifyResults(
			int line, int column, int result) {
		if (zielHandler.parseResults.sumResult==0)
			zielHandler.parseResults.sumResult=result; 
		if (result<0)
			zielHandler.parseResults.sumResult=result; 
		zielHandler.parseResults.addCheckResult(line, column, result);
		
	}
	/**
	 * Per-file result holder: sumResult plus the list of individual checks.
	 */
	public class XMLresult {
		public String fileName;
		public int sumResult=0; 
		public List<checkResult> results= new ArrayList<checkResult>(); 
		XMLresult () {
		}
		public class checkResult {
			private final Integer line; 
			private final Integer column; 
			private final Integer result; 
			checkResult (Integer line, Integer column, Integer result) {
				this.line = line; 
				this.column = column; 
				this.result = result; 
			}
		}
		public void addCheckResult(Integer line,
				Integer column, Integer result) {
			results.add (new checkResult(line, column, result));
			
		}
	}

	public TransactionList getTransactionList() {
		return transactionList;
	}

	/**
	 * Must be set before timParams or record end tags are handled.
	 */
	public void setTIMList(TimList timList) {
		this.timList=timList;
		
	}
}
