/*
 * Reads a JSON cash point closing with Gson and replays its content as a sequence of
 * startElement/endElement calls. Each closing call picks up its value from the shared `content`
 * field, which must be set just before the call. parse sets up the target handler and TIM list,
 * then calls startDocument. It then emits the TIM module parameters, the TIM reports and the
 * transactions in that order. Finally it drains the input stream, waits in endDocument for pending
 * verifications, and hands the built transactionList back to the handler. The tim_tp_id and
 * tim_tp_id_no fields, the turnover fields and the lookup tables are shared state between these
 * steps.
 */
package DorteZo;

import DortaTix.InProgress;
import DortaTix.MonitoredInputStream;

import DormeRel.Basic;
import DormeRel.Currency;
import DormeRel.DateTime;

import DorteZo.JSON.AmountsPerVatId;
import DorteZo.JSON.BusinessCase;
import DorteZo.JSON.Cash_point_closing;
import DorteZo.JSON.JsonTransaction;
import DorteZo.JSON.Line;
import DorteZo.JSON.MyRoot;
import DorteZo.JSON.Security;
import DorteZo.JSON.TIMContainerVat;
import DorteZo.JSON.TIMModule;
import DorteZo.JSON.TIMReport;
import DorteZo.JSON.TaxMappings;
import DorteZo.JSON.VatDefinitions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.stream.JsonGenerationException;
import javax.json.stream.JsonParser;

import tables.TransactionList;

public class JOSHandler extends BasicHandler {	
	Boolean vatAddon;
        /**
         * Both lists are filled in parse before tim_transactions runs. getTaxonomieUSS and
         * mapTaxonomieIdtoTIM read them, and both accept null.
         */
        List<VatDefinitions> vatDefinitions;
        List<TaxMappings> timMappings;
        JsonParser jParser;
        
    /**
     * A single currency, taken from the closing's security section, is written into every emitted
     * transaction.
     */
    private String currency_allTIM;

    Gson gParser;
    
//---------------------------------------------------------------------------------------------
// 																							   |
//																							   |
//	Start des parsing																		   |
//																							   |
//																							   |
//---------------------------------------------------------------------------------------------
	public void parse(MonitoredInputStream mis, SAXHandler handler) {
        // Exceptions in the setup and section steps are caught below, so draining, endDocument and
        // returning the transaction list still happen afterwards.
        try {
            setTIMList(handler.getTIMList());
            // The target handler is stored before any element is emitted.
            this.zielHandler = handler;
            jParser = Json.createParser(mis);
            Reader fileReader = null;
            
            try {
                // The JSON is read from a second stream opened by the file name mis.name, not from
                // mis itself. If the file is missing, the error is logged and fileReader stays
                // null.
                fileReader = new InputStreamReader(new FileInputStream(mis.name), StandardCharsets.UTF_8);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(JOSHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
            JsonReader reader = new JsonReader(fileReader);
            gParser = new GsonBuilder().setPrettyPrinting().create();
            // Gson maps the whole document into MyRoot in one call, and the reader is closed right
            // after.
            MyRoot root = gParser.fromJson(reader, MyRoot.class);
            reader.close();
            
            try {
                byte[] buffer = new byte[100 * 1024];
                // One block of up to 100 KiB is read from mis and discarded.
                mis.read(buffer);
            } catch (IOException ex) {
                Logger.getLogger(JOSHandler.class.getName()).log(Level.SEVERE, null, ex);
            }           
    	    // Must run before the section methods, because it creates the transactionList and
    	    // resets the verification counter.
    	    startDocument();        	    
    	    
            // The currency, VAT definitions and TIM mappings are stored before tim_transactions
            // because that method reads them through the lookup helpers.
            this.currency_allTIM = root.cash_point_closing.security().getTimCurrency();
            this.vatDefinitions = root.cash_point_closing.head().getVatDefinitions();
            this.timMappings = root.cash_point_closing.security().getTIMMappings();
            tim_params(root.cash_point_closing.security());
            tim_reports(root.cash_point_closing.security());
            tim_transactions(root.cash_point_closing);
        } catch (JsonGenerationException | IOException e) {
            e.printStackTrace();
        }
        
        //Eingabestrom bis zum Ende lesen
        try {
            // Reads and discards 1000 KiB blocks until read returns a negative value at end of
            // stream.
            byte[] buffer = new byte[1000 * 1024];
            while(mis.read(buffer) >= 0);
        } catch (IOException ex) {
            Logger.getLogger(JOSHandler.class.getName()).log(Level.SEVERE, null, ex);
        }           
        
        endDocument();
                
        // transactionList is the one created in startDocument.
        handler.setTransactionList(transactionList);
        }

	//---------------------------------------------------------------------------------------------
	// 																							   |
	//																							   |
	//	Anfang des Dokumentes																		   |
	//																							   |
	//---------------------------------------------------------------------------------------------
    void startDocument() {
    	transactionList = new TransactionList();
        // Paired with InProgress.stopp in endDocument.
        InProgress.start(this);
        laufendeVerifikationen = 0;
    }
    
	//---------------------------------------------------------------------------------------------
	// 																							   |
	//																							   |
	//	Ende des Dokumentes																		   |
	//																							   |
	//---------------------------------------------------------------------------------------------
    void endDocument() {
        // Polls every 10 ms until laufendeVerifikationen is no longer positive. The counter is
        // only reset in this code, so the loop relies on it being lowered elsewhere.
        while (laufendeVerifikationen > 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        InProgress.stopp(this);
        
        
    }

	/**
	 * Emits one timParams block per module. An exception in one module is logged and the loop
	 * continues with the next module.
	 */
	private void tim_params(Security root) {
    	List<TIMModule> moduls = root.getTIMmodules();
			for (TIMModule module : moduls) {
                            
                try {
                    startElement("", "",  "timParams");
                    content = module.getTimVersion();
                    endElement("", "",  "timVersion");
                    content = module.getTimTpId();
                    endElement("", "", "tpId");
                    // tim_tp_id and tim_tp_id_no are copied from `content` after each element
                    // closes, so they keep the values of the last module seen.
                    this.tim_tp_id = content;
                    content = module.getTimTpIdNo();
                    endElement("", "", "tpIdNo");
                    this.tim_tp_id_no = content;
                    content = module.getItemProfile();
                    endElement("", "",  "itemProfile");
                    content = module.getTimCertificate();
                    endElement("", "", "certificate");
                    endElement("", "",  "timParams");
                } catch (Exception ex) {
                    Logger.getLogger(JOSHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
			} 
	}

	/**
	 * Emits one report element per TIM report. Nothing is emitted for a null or empty list.
	 */
	private void tim_reports(Security root) {
//---------------------------------------------------------------------------------------------
//		TIMReport																			   |
//---------------------------------------------------------------------------------------------
    	List<TIMReport> reports = root.getTIMreports();
    	
    	if ((reports == null) || (reports.isEmpty())) {
    		
    	} else {

			for (TIMReport report : reports) {
			// The report is opened outside the try. Any exception in the block below is logged and
			// skips the rest of that report, including its closing element.
			startElement("", "",  "report");
                            
                try {
					content = report.getTimTpId();
					endElement("", "", "tpId");
					this.tim_tp_id = content;
					content = report.getTimTpIdNo();
					endElement("", "", "tpIdNo");
					this.tim_tp_id_no = content;
					content = report.getTimLifeCycle();
					endElement("", "", "lifeCycle");
					content = report.getTimSeqNoReport();
					endElement("", "", "seqNoReport");
					content = report.getTimSeqNoTransactionFirst();
					endElement("", "", "seqNoTransactionFirst");
					content = report.getTimSeqNoTransactionLast();
					endElement("", "", "seqNoTransactionLast");
					content = report.getTimSignatur();
					endElement("", "", "sig");
	                // Date and time are both split out of the same report timestamp.
	                content = DateTime.getJOSDate(report.getTimeStamp());
					endElement("", "", "date");
	                content = DateTime.getJOSTime(report.getTimeStamp());
					endElement("", "", "time");
                    
      	    List<TIMContainerVat> containers = report.getTimContainers();
    	    	if ((containers == null) || (containers.isEmpty())) {
    	    		
    	    	} else {
    	    		for (TIMContainerVat container: containers) {
                        Integer id = container.getId();
                        // Container ids 1 to 6 select containerVat1 to containerVat6. Any other id
                        // emits nothing, and a null id throws on unboxing, which ends the report
                        // through the catch below.
                        switch (id) {
                            case 1:
                                // parseContainer returns false when both turnovers are zero, so
                                // all-zero containers produce no element.
                                if (parseContainer(container)) {
                                    startElement("", "",  "containerVat1");
                                    parseContainer(container);
                                    endElement("", "", "containerVat1");
                                }   break;
                            case 2:
                                if (parseContainer(container)) {
                                    startElement("", "",  "containerVat2");
                                    parseContainer(container);
                                    endElement("", "", "containerVat2");
                                }   break;
                            case 3:
                                if (parseContainer(container)) {
                                    startElement("", "",  "containerVat3");
                                    parseContainer(container);
                                    endElement("", "", "containerVat3");
                                }   break;
                            case 4:
                                if (parseContainer(container)) {
                                    startElement("", "",  "containerVat4");
                                    parseContainer(container);
                                    endElement("", "", "containerVat4");
                                }   break;
                            case 5:
                                if (parseContainer(container)) {
                                    startElement("", "",  "containerVat5");
                                    parseContainer(container);
                                    endElement("", "", "containerVat5");
                                }   break;
                            case 6:
                                if (parseContainer(container)) {
                                    startElement("", "",  "containerVat6");
                                    parseContainer(container);
                                    endElement("", "", "containerVat6");
                                }   break;
                            default:
                                break;
                        }
    	    		}
    		}

            endElement("", "", "report");
        } catch (Exception ex) {
            Logger.getLogger(JOSHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    		}
    	}
	}

    /**
     * Converts a container's amounts with Currency.curEuroToCent and stores them in the inherited
     * turnover, turnoverNeg, vatRate, overflow and vatChange fields. The caller reads them when
     * the element closes. Returns false for a null container or when both turnovers are zero.
     */
    private boolean parseContainer(TIMContainerVat container) {
        if (container != null) {
            Long tn = Currency.curEuroToCent(container.getTIMturnover()), tnn = Currency.curEuroToCent(container.getTIMturnoverNeg());
            if ((tn == 0) && (tnn == 0)) return false;
            // When the negative turnover is zero, turnoverNeg is set to "" and only turnover
            // carries a value.
            if (tnn != 0) {
                this.turnover = Currency.curEuroToCent(container.getTIMturnover()).toString();
                this.turnoverNeg = Currency.curEuroToCent(container.getTIMturnoverNeg()).toString();
            } else {
                this.turnover = Currency.curEuroToCent((container.getTIMturnover())).toString();
                this.turnoverNeg =  "";
            }
            // The VAT rate is passed through the same conversion as the amounts.
            this.vatRate = Currency.curEuroToCent(container.getTIMVatRate()).toString();
            this.overflow = container.getTIMOverflow();
            this.vatChange = container.getTIMVatChange();
            return true;
        }
        return false;
    }
    
	/**
	 * Emits one element per transaction whose head type is "Beleg" and which has a security
	 * section. Per-slot sums are collected into the two six-element arrays while item lines are
	 * emitted, then used for the VAT containers. An exception that reaches the outer catch stops
	 * processing of all remaining transactions.
	 */
	private void tim_transactions(Cash_point_closing root) {
        // Index i holds TIM slot i+1, so mapTaxonomieIdtoTIM must return 1 to 6. Any other value
        // throws an index exception.
        long negativUmsatz[] = new long[6];
        long agenturUmsatz[] = new long[6];
//---------------------------------------------------------------------------------------------
//		cash_point_closing																	   |
//---------------------------------------------------------------------------------------------
    	List<JsonTransaction> transactions = root.transactions();
    	
    	if ((transactions == null) || (transactions.isEmpty())) {
    		
    	} else {
            try {
            for (JsonTransaction jTR : transactions) {
            if (jTR != null) {
                    String tag = "transaction";
                    if (jTR.getHead().getType().equals("Beleg") && ( jTR.getSecurity() != null )) {
                        // A non-null requestType, lowercased, replaces "transaction" as the
                        // element name. Only the name "transaction" gets an itemList.
                        if (jTR.getSecurity().getRequestType() != null) tag = jTR.getSecurity().getRequestType().toLowerCase();
                        startElement("", "", tag);            		
                        String ts = jTR.getHead().getTimestampEnd();
                        content = DateTime.getJOSDate(ts);
                        endElement("", "", "date");            		
                        content = DateTime.getJOSTime(ts);
                        endElement("", "", "time");            		
                        content = jTR.getSecurity().getTimTpId();
                        endElement("", "", "tpId");            		
                        this.tim_tp_id = content;
                        content = jTR.getSecurity().getTimTpIdNo().toString();
                        endElement("", "", "tpIdNo");            		
                        this.tim_tp_id_no = content;
                        // If the security section's operator field is "id" (case ignored), the
                        // user id is used. Any other value selects the user name.
                        if (jTR.getSecurity().getOperatorField().equalsIgnoreCase("id"))
                            content = jTR.getHead().getUser().getId();
                        else	
                            content = jTR.getHead().getUser().getName();
                        endElement("", "", "operatorId");            		
                        content = this.currency_allTIM;
                        endElement("", "", "currency");            		
                        content = jTR.getSecurity().getTimHashTransactionItems();
                        endElement("", "", "hashTransactionItems");            		
                        content = jTR.getSecurity().getTimSignatur();
                        endElement("", "", "sig");            		
                        content = jTR.getSecurity().getTimSeqNoTransaction().toString();
                        endElement("", "", "seqNoTransaction");
        		//---------------------------------------------------------------------------------------------
                List<Line> lines = jTR.getData().getLines();
    			// Both arrays are zeroed per transaction, so their sums never carry over between
    			// transactions.
    			for (int i = 0; i < 6; i++) {
    				negativUmsatz[i] = 0;
    				agenturUmsatz[i] = 0;
                }
    			if ((lines != null) && tag.equalsIgnoreCase("transaction")){
                    startElement("", "",  "itemList");            		
	         		for (Line line : lines) {     			
                        // Null lines and lines whose storno flag is true are skipped entirely.
                        if ((line != null) && ( !line.getStorno() ) ) {    			
         				DorteZo.JSON.Item item = line.getItem();
                                        boolean keinItem = false;
         				// A line counts as a full item only if it has an item and that item has
         				// base amounts per VAT id. Other lines are handled in the else branch.
         				if (item == null) keinItem = true; else
                                        if (item.getBaseAmountsPerVatId() == null) keinItem = true;
                                        if (!keinItem) {
                            startElement("", "",  "item");            		
                            content = Basic.checkQnt(line.getItem().getQuantity().toString());
                            endElement("", "", "qnt");            		
                            content = line.getItem().getQuantityMeasure();
                            endElement("", "", "unit");            		
                            content = line.getText();
                            endElement("", "", "name");            		
                            List<AmountsPerVatId> prices = line.getBusinessCase().getAmountsPerVatId();
                            // Each price element is named after its TIM slot, and its value is the
                            // inclVat string. Example: inclVat "-250" for an id mapping to slot 2
                            // emits price2 with "-250" and adds -250 to negativUmsatz[1]. Zero
                            // amounts emit nothing, and inclVat must parse as a whole number.
                            for (AmountsPerVatId price : prices) {
                            	content = price.getInclVat();
                            	Long tn = Long.parseLong(content);  
                            	if (tn != 0) {
                                    String pr = "price" + mapTaxonomieIdtoTIM(price.getId()).toString();
                                    startElement("", "",  pr);

                                    if (tn < 0) {
                                	negativUmsatz[mapTaxonomieIdtoTIM(price.getId()) - 1] += tn;
                            	    }
                            	    endElement("", "",  pr);
                            	}
                            }
                            endElement("", "", "item");
                                        } else {
                            BusinessCase bs = line.getBusinessCase();
                            if (bs != null) {
                                String bc = bs.getType();
                                    // Lines without item data are emitted only for these business
                                    // case types, compared without regard to case. Other types are
                                    // dropped.
                                    if ((bc != null) && (bc.equalsIgnoreCase("Rabatt") || bc.equalsIgnoreCase("Aufschlag") 
                            				|| bc.equalsIgnoreCase("Umsatz") || bc.equalsIgnoreCase("Auszahlung") 
                            				|| bc.equalsIgnoreCase("MehrzweckgutscheinKauf")
                            				|| bc.equalsIgnoreCase("purchaser_agency_id"))) {
                                startElement("", "",  "item");            		
                                try {
                                    // Any failure reading the quantity, including a missing item,
                                    // falls back to "1".
                                    content = Basic.checkQnt(line.getItem().getQuantity().toString());
                                } catch (Exception e) {
                                    content = "1";
                                }
                                endElement("", "", "qnt"); 
                                
                                content = line.getText();
                                endElement("", "", "name");            					
				// MehrzweckgutscheinKauf lines get only quantity and name, with no price elements
				// and no effect on the sums.
				if (!bc.equalsIgnoreCase("MehrzweckgutscheinKauf")) {
					List<AmountsPerVatId> prices = line.getBusinessCase().getAmountsPerVatId();
					for (AmountsPerVatId price : prices) {
                		content = price.getInclVat();
                		Long tn = Long.parseLong(content);  
                		if (tn != 0) {
                                    String pr = "price" + mapTaxonomieIdtoTIM(price.getId()).toString();
                                    startElement("", "",  pr);
                                    if (tn < 0) {
                                            negativUmsatz[mapTaxonomieIdtoTIM(price.getId()) - 1] += tn;
                                    }
                                    // For purchaser_agency_id lines, each nonzero amount, positive
                                    // or negative, is also added to agenturUmsatz for its slot.
                                    if (bc.equalsIgnoreCase("purchaser_agency_id")) {
                                            agenturUmsatz[mapTaxonomieIdtoTIM(price.getId()) - 1] += tn;
                                    }
                                    endElement("", "",  pr);
                                }
                            }
                        }
                        // Rabatt and Aufschlag mark the item with a discountSurcharge element, and
                        // purchaser_agency_id marks it with thirdParty.
                        if (bc.equalsIgnoreCase("Rabatt") || bc.equalsIgnoreCase("Aufschlag")) {
                            endElement("", "", "discountSurcharge");
                        }
                        if (bc.equalsIgnoreCase("purchaser_agency_id")) {
                            endElement("", "", "thirdParty");
                        }
                        endElement("", "", "item");
                            }
                            } }
                        } }

                        endElement("", "", "itemList");            		
                    } //itemList
        //---------------------------------------------------------------------------------------------
        		List<AmountsPerVatId> vats = jTR.getData().getAmountsPerVatId();
            // Failures in the VAT loop are logged here, so the transaction's closing tag below is
            // still emitted.
            try {
                for (AmountsPerVatId vat : vats) {
                    // A container is written when its slot collected a negative sum or its inclVat
                    // is not the string "0".
                    if ((negativUmsatz[mapTaxonomieIdtoTIM(vat.getId()) - 1] < 0)
                                || (!vat.getInclVat().equals("0"))) {
                        String container = "containerVat" + mapTaxonomieIdtoTIM(vat.getId()).toString();
                        startElement("", "", container);

                        content = vat.getInclVat();
                        endElement("", "", "turnover");

                        content = vat.getVat();
                        endElement("", "", "vat");

                        content = getTaxonomieUSS(vat.getId());
                        endElement("", "", "vatRate");
                        endElement("", "", container);

                            // The negative sum is written as a positive number after the container
                            // element. Example: a sum of -250 gives turnoverNeg "250".
                            if (negativUmsatz[mapTaxonomieIdtoTIM(vat.getId()) - 1] < 0) {
                                Long nu = negativUmsatz[mapTaxonomieIdtoTIM(vat.getId()) - 1] * (-1);
                                content = nu.toString();
                                endElement("", "", "turnoverNeg");
                            }
                            // A nonzero agency sum is written as thirdParty with its sign
                            // unchanged.
                            if (agenturUmsatz[mapTaxonomieIdtoTIM(vat.getId()) - 1] != 0) {
                            Long nu = agenturUmsatz[mapTaxonomieIdtoTIM(vat.getId()) - 1];
                            content = nu.toString();
                            endElement("", "", "thirdParty");
                            }
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(JOSHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
                    // Closes the element opened under the same tag name, which is either
                    // "transaction" or the lowercased request type.
                    endElement("", "", tag); 
                }
            }
            }
        } catch (Exception ex) {
            // Reached by failures outside the VAT loop, which abandon the remaining transactions.
            Logger.getLogger(JOSHandler.class.getName()).log(Level.SEVERE, null, ex);
        }                
    	}
    }

    /**
     * Returns the TIM slot from the first mapping whose VAT id matches. With no list or no match,
     * it falls back to Basic.changeBasicTaxId.
     */
    Integer mapTaxonomieIdtoTIM(Integer id) {
        if (this.timMappings != null)
        for (TaxMappings timMapping: timMappings) {
            if (timMapping.getVatId() == id) 
               return timMapping.getTaxMappingId();
        }
        return Basic.changeBasicTaxId(id);
    }
    
    /**
     * Returns the rate of the first VAT definition with a matching id, formatted by
     * Basic.doubleToPrice. A null percentage gives "0", and no list or no match gives "".
     */
    String getTaxonomieUSS(Integer id) {
        if (this.vatDefinitions != null)
        for (VatDefinitions vatDefinition: vatDefinitions) {
            if (vatDefinition.getId() == id) {
                Double v = vatDefinition.getPercentage();
                if (v == null) return "0";
                return Basic.doubleToPrice(v);
            }
        }
        return "";
    }
	
    
}
