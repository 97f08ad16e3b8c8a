/*
 * Analyses one period of taxi transactions held in this list, where report ("Re") transactions
 * carry cumulative meter readings and tour ("Te") transactions carry per-trip amounts. doAnalys
 * sorts the list by timestamp, drops trailing tours, and then walks it once. Each report updates
 * per-meter distance, hired-distance and trip counters in TaxameterList, along with period-wide
 * supplement and fare counters, and addOffset turns wrapping readings into continuous values
 * through Offset accumulators. Tours add to running trip sums. Both paths feed SchichtList, where
 * one report opens a shift and the next report closes it. The getters report last-minus-first
 * differences and averages, and the ones that use taxameter or schichtList need doAnalys to have
 * run on a non-empty list.
 */
package profile;

import DortaTix.InProgress;

import DormeRel.Currency;
import DormeRel.DateTime;
import DormeRel.Way;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import tables.PrintableItem;
import tables.PrintableTransaction;
import tables.TimeCompare;

/**
 * Elements are raw list entries cast to PrintableTransaction. compare only delegates to
 * TimeCompare and reads no field, so doAnalys uses a fresh instance as the sort comparator.
 */
public class TaxiAnalyse extends ArrayList implements Comparator<PrintableTransaction>{
//----------------------------------------------------------------------------------------------
// Basis Daten einer Periode
//----------------------------------------------------------------------------------------------
	Integer Te_km = 0;
	/**
	 * Te_umsatz and Te_container, like Te_km above, are running sums over accepted tours for the
	 * whole period. doAnalys snapshots them before each tour so that addTour receives only that
	 * tour's share.
	 */
	Integer Te_umsatz = 0;
	Integer Te_container = 0;
	Integer Re_umsatz = 0;
	/**
	 * Re_zuschl is the continuous supplement counter, read from price1 and corrected for rollover.
	 * Re_last_zuschl keeps the previous raw reading so the next one can detect a wrap, and
	 * Re_start_zuschl is the first reading, which the getters subtract.
	 */
	Integer Re_zuschl = 0;
	Integer Re_last_zuschl = 0;
	Integer Re_start_zuschl = 0;
	/**
	 * Collects what each detected wrap of the supplement counter adds; see addOffset.
	 */
	Offset offset_zuschl = new Offset();
	/**
	 * Same scheme as the supplement fields, applied to the fare counter read from price2.
	 */
	Integer Re_preis = 0;
	Integer Re_last_preis = 0;
	Integer Re_start_preis = 0;
	Offset offset_preis = new Offset();
	/**
	 * TIM values come from getTaxipreis of reports and get no rollover correction. TIM_preis stays
	 * null until the first report with a nonzero price is accepted.
	 */
	Integer TIM_start_preis = 0;
	Integer TIM_preis;
	/**
	 * Start comes from the first transaction after sorting and trimming. End comes from the last
	 * one, which is a report because trailing tours are removed.
	 */
	LocalDate startDate;
	String startTime;
	LocalDate endDate;
	String endTime;
	/**
	 * Te_touren counts accepted tour transactions. Te_start_seq is the previous tour's sequence
	 * number, and Te_seq is the running span of sequence numbers, so gaps in numbering make Te_seq
	 * larger than Te_touren.
	 */
	Integer Te_touren = 0;
	Integer Te_start_seq= 0;
	Integer Te_seq= 0;
	/**
	 * Both are created anew inside doAnalys.
	 */
	TaxameterList taxameter;
	public SchichtList schichtList;
	/**
	 * wasFirstRealReport becomes true after the first item of the first accepted report.
	 * gotHolePeriod becomes true only when another report item follows, so the period has both a
	 * start and an end reading.
	 */
	boolean	wasFirstRealReport = false;
	boolean	gotHolePeriod = false;
	//----------------------------------------------------------------------------------------------
	// Funktionen
	// ---------------------------------------------------------------------------------------------
	public TaxiAnalyse() {
		super();
	}
	@Override
	public int compare(PrintableTransaction tr1, PrintableTransaction tr2) {
		//---------------------------------------------------------------
		// Transaktionen nach Zeitstempel vergleichen
		// ---------------------------------------------------------------
		return TimeCompare.compare(tr1, tr2);
	}
	/**
	 * An empty list returns at once, leaving taxameter and schichtList unset. Any exception inside
	 * the pass is logged at SEVERE and swallowed, so totals stay as far as they got.
	 */
	public void doAnalys() {
		if (this.isEmpty())
			return;
		InProgress.start(this);
        try {
	        // The fresh containers restart per-meter and shift data on each run. The period
	        // counters such as Te_km, Re_* and the Offset fields are not reset here, so a repeated
	        // run continues from their earlier values.
	        taxameter = new TaxameterList();
	        schichtList = new SchichtList();
	        //---------------------------------------------------------------------------------
			// Transaktionen nach Zeitstempel sortieren
			//---------------------------------------------------------------------------------
			Collections.sort(this, new TaxiAnalyse() );
			//---------------------------------------------------------------------------------
			// Transaktionen ohne Nutzdaten eliminieren
			//---------------------------------------------------------------------------------
			while (!this.isEmpty() && "Te".equals(((PrintableTransaction)this.get(this.size()-1)).type.get()))
				this.remove(this.size()-1);
			//---------------------------------------------------------------------------------
			// Durch alle Transaktionen durch
			//---------------------------------------------------------------------------------
			wasFirstRealReport = false;
			gotHolePeriod = false;
			// The size is fixed after trimming, and the loop neither adds nor removes
			// transactions.
			int max = this.size();
			for (int i=0; i < max;i++) {
				PrintableTransaction tr = (PrintableTransaction)this.get(i);
				List<PrintableItem> itemList = tr.getItemList();
				//-----------------------------------------------------------------------------
				// Start Zeit/Datum merken
				//-----------------------------------------------------------------------------
				if (i == 0) {
					startDate = tr.getDate();
					startTime = tr.getTime();
				}
				// Overwritten on every pass, so the last transaction's timestamp remains.
				endDate = tr.getDate();
				endTime = tr.getTime();
				//-----------------------------------------------------------------------------
				// Aufsummieren
				//-----------------------------------------------------------------------------
				switch (tr.type.get()) {
				// A report counts only if getDoubleSeqNr is at most 1. Until one report has been
				// accepted, a report whose taxipreis is 0 is skipped whole, so no counter is
				// started from it.
				case "Re":
					//---------------------------------------------------------------
					// Transaktionen mit doppelter SeqNr ueberspringen
					// ---------------------------------------------------------------
					if (tr.getDoubleSeqNr() > 1)
						break;
					//---------------------------------------------------------------
					// Preis im Taxameter (TIM) unabhaengig merken
					// ---------------------------------------------------------------
					if (!wasFirstRealReport ) {
 						// Preis darf nicht 0 sein!
						if (tr.getTaxipreis() == 0)
							break;
						// TIM_start_preis is fixed by the first accepted report and later reports
						// move only TIM_preis, so getTAXI_TIM_FARE gives last minus first.
						TIM_start_preis = tr.getTaxipreis();					
						TIM_preis = tr.getTaxipreis();					

					}					else
						TIM_preis = tr.getTaxipreis();					
					//-----------------------------------------------------------------------------
					// Durch die Positionen der Transaktion gehen
					//-----------------------------------------------------------------------------
					for (PrintableItem item:itemList) {
						//---------------------------------------------------------------
						// Die Daten auf die Taxameters summieren
						// ---------------------------------------------------------------
						taxameter.addReport(item, tr);
						//---------------------------------------------------------------
						// Erste Daten werden uebernommen
						// ---------------------------------------------------------------
						if (!wasFirstRealReport) {
							// On the very first item the raw readings become start, last and
							// current value at once, so every period difference starts at 0.
							Re_start_zuschl = Currency.curAdd(item.price1);
							Re_last_zuschl  = Re_start_zuschl;
							Re_start_preis = Currency.curAdd(item.price2);
							Re_last_preis = Re_start_preis;
							
							Re_zuschl =  Re_last_zuschl;
							Re_preis  = Re_last_preis;
						}
						//---------------------------------------------------------------
						// Rollover behandeln
						// ---------------------------------------------------------------
						else {
							// addOffset compares the new raw reading with the previous raw one, so
							// Re_last_* must be updated only after both calls. Example: previous
							// fare 9950, new raw 30: addOffset sees a wrap at 10000, the offset
							// grows by 10000, and Re_preis becomes 10030.
							Re_zuschl = addOffset(Currency.curAdd(item.price1),Re_last_zuschl,offset_zuschl);
							Re_preis = addOffset(Currency.curAdd(item.price2),Re_last_preis,offset_preis);
							Re_last_zuschl = Currency.curAdd(item.price1);
							Re_last_preis = Currency.curAdd(item.price2);
							
						}
						// This runs for any item after the first, so a first report carrying two
						// items already sets gotHolePeriod.
						if (wasFirstRealReport) 
							gotHolePeriod = true;
						wasFirstRealReport = true;
						// Every accepted report item either opens or closes a shift (see
						// addSchicht). The taxameter sums at this moment become the shift's
						// boundary readings, and the item's start date decides whether an open
						// shift may be restarted.
						schichtList.addSchicht(tr,Re_zuschl,Re_preis,TIM_preis,taxameter,item.getStartDate());
					}
					break;
				// Tours with getDoubleSeqNr above 1 are skipped, as are all tours before the first
				// accepted report.
				case "Te":
					if (tr.getDoubleSeqNr() > 1)
						break;

					if (!wasFirstRealReport)
						break;
					//-----------------------------------------------------------------
					//	Neue SeqNr, also muessen die Daten auf die Gesamttouren
					//  aufaddiert werden.
					// ----------------------------------------------------------------
					Integer Te_last_seq = Te_seq;
					// On the first counted tour, the sequence base becomes that tour's own number
					// and Te_seq becomes 1, so the next line adds 0. Example: tours numbered 3, 4
					// and 7 give Te_seq 1, 2 and 5, and pass deltas of 1, 1 and 3 to addTour.
					if (Te_touren == 0) {
						Te_start_seq = tr.getSeqNoTransaction();
						Te_seq = 1;
					}
					//---------------------------------------------------------------
					// Alle Nutzdaten auf die Tour addieren
					// ---------------------------------------------------------------
					Te_seq=Te_seq + (tr.getSeqNoTransaction() - Te_start_seq);
					// Each number is compared with the previous tour's number, not the first, so a
					// decreasing number lowers Te_seq.
					Te_start_seq = tr.getSeqNoTransaction();
					// Snapshots are taken before the items are added, so the deltas passed to
					// addTour cover only this tour.
					Integer Te_start_container = Te_container;
					Integer	Te_start_umsatz = Te_umsatz;
					Integer Te_start_km = Te_km;
					
					for (PrintableItem item:itemList) {
						Te_km += Currency.curAdd(item.dist);
						// Adds all six price fields of the item, each through Currency.curAdd like
						// the distance above.
						Te_umsatz += Currency.curAdd(item.price1)+Currency.curAdd(item.price2)+
								     Currency.curAdd(item.price3)+Currency.curAdd(item.price4)+
						             Currency.curAdd(item.price5)+Currency.curAdd(item.price6);
						// The transaction's taxipreis is added once per item, not once per
						// transaction.
						Te_container += tr.getTaxipreis();
					}
					//---------------------------------------------------------------
					// Diese Daten werden den neuen Schicht-Daten zugefuegt
					// ---------------------------------------------------------------
					Te_touren++;
					// The tour count passed is always 1. If no shift is open, these values stay
					// only in the period sums.
					schichtList.addTour(tr, Te_umsatz - Te_start_umsatz,
							                Te_km - Te_start_km,
					       				    Te_container - Te_start_container,
					       				    1,
											Te_seq - Te_last_seq);
					break;
				}
			}
        } catch (Exception e) {
        	Logger.getLogger(TaxiAnalyse.class.getName()).log(Level.SEVERE, null, e);
        }
        // Runs after both a normal end and a caught exception.
        InProgress.stopp(this);
	}
	public SchichtList getSchichtList() {
		return schichtList;
	}
	//----------------------------------------------------------------------------------------------
	// Ueberpruefen ob ein Ueberlauf stattgefunden hat.
	// Wenn ja, wird der neue Wert mit dem alten addiert
	// ---------------------------------------------------------------------------------------------
	private Integer addOffset(Integer wert,Integer last,Offset offset) {
		// Equal readings count as no wrap; add(0) only reads the offset.
		if (wert >= last)
			return wert+offset.add(0);
		// Rollover behandeln
		Integer res = checkReset(10000, wert, last, offset); 
		if (res >= 0) 
			return res;
		res = checkReset(32000, wert, last,offset);
		if(res >= 0) 
			return res;
		res = checkReset(64000, wert, last,offset);
		if(res >= 0) 
			return res;
		res = checkReset(100000, wert, last,offset);
		if(res >= 0) 
			return res;
		res = checkReset(1000000, wert, last,offset);
		if(res >= 0) 
			return res;
		res = checkReset(10000000, wert, last,offset);
		if(res >= 0) 
			return res;
		res = checkReset(100000000, wert, last,offset);
		if(res >= 0) 
			return res;
		res = checkReset(200000000, wert, last,offset);
		if(res >= 0) 
			return res;
		res = checkReset(1000000000, wert, last,offset);
		if(res >= 0) 
			return res;
		
		return wert+offset.add(0);		
	}
	// ---------------------------------------------------------------
	// Check ob Ueberlauf ist
	// ---------------------------------------------------------------
	private Integer checkReset(Integer schwelle,Integer wert,Integer last,Offset offset) {
		Integer diff = schwelle - last;
		if (diff > 0) {
			// The tenth uses integer division, for example 3200 for 32000 and 6400 for 64000.
			if (schwelle - last > schwelle/10)
				return wert + offset.add(last);
			return wert + offset.add(schwelle);
		}
		return -1;
	}


	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
// 	Interne Klasse um einen Offset zu definieren
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	private static class Offset {
		Integer value = 0;
		public Offset(){
		}
		public Integer add(Integer v) {
			value = value + v;
			return value;
		}
	}
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	// Export der Daten
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	public String getTAXI_TRIP_DIST() {
		// Distances are formatted with Way.wayFormat and amounts with Currency.curFormat, both
		// from the integer's decimal string.
		return Way.wayFormat(Integer.toString(Te_km));
	}
	public String getTAXI_TRIP_CHARGED() {
		return Currency.curFormat(Integer.toString(Te_umsatz));
	}
	public String getTAXI_TRIP_CHARGED_CONTAINER() {
		return Currency.curFormat(Integer.toString(Te_container));
	}
	public String getTAXI_TIM_FARE() {
		// Needs at least one accepted report, since TIM_preis is null until then and unboxing it
		// would throw.
		return Currency.curFormat(Integer.toString(TIM_preis-TIM_start_preis));
	}
	public String getTAXI_TOT_FARE() {
		return Currency.curFormat(Integer.toString(Re_preis-Re_start_preis));
	}
	public String getTAXI_TOT_SUPPLEMENTS() {
		return Currency.curFormat(Integer.toString(Re_zuschl-Re_start_zuschl));
	}
	/**
	 * Sum over all meter entries of each entry's last minus first trip counter.
	 */
	public String getTAXI_TOT_HIRINGS_NO() {
		return Integer.toString(taxameter.getTAXI_TOT_HIRINGS_NO());
	}
	public String getTAXI_TOT_DIST_HIRED() {
		return Way.wayFormat(Integer.toString(taxameter.getTAXI_TOT_DIST_HIRED()));
	}
	public String getTAXI_TOT_DIST() {
		return Way.wayFormat(Integer.toString(taxameter.getTAXI_TOT_DIST()));
	}
	public String getTAXI_TE_TOUREN() {
		return Integer.toString(Te_touren);
	}
	/**
	 * This is the span of sequence numbers, not the tour count; compare getTAXI_TE_TOUREN.
	 */
	public String getTAXI_TE_SeqNr_TOUREN() {
		return Integer.toString(Te_seq);
	}
	public String getTAXI_Sum_FARE() {
		return Currency.curFormat(Integer.toString(Re_preis-Re_start_preis+Re_zuschl-Re_start_zuschl));
	}
	/**
	 * Averages multiply by 1000 in long before dividing, giving an amount per thousand distance
	 * units. Math.toIntExact throws ArithmeticException if the result leaves int range. Example:
	 * container 2500 over 10000 units gives 250.
	 */
	public String getTe_Average_Hired() {
		if (Te_km == 0)
			return "";
		long res = (long)Te_container * 1000 / (long)Te_km;
		return Currency.curFormat(Integer.toString(Math.toIntExact(res)));
	}
	public String getRe_Average_Hired() {
		if (taxameter.getTAXI_TOT_DIST_HIRED() == 0)
			return "";
		long res = (long)(Re_preis-Re_start_preis+Re_zuschl-Re_start_zuschl)* 1000 / (long)taxameter.getTAXI_TOT_DIST_HIRED();
		return Currency.curFormat(Integer.toString(Math.toIntExact(res)));
	}
	public String getRe_Average_TOT() {
		if (taxameter.getTAXI_TOT_DIST() == 0)
			return "";
		long res = (long)(Re_preis-Re_start_preis+Re_zuschl-Re_start_zuschl)* 1000 / (long)taxameter.getTAXI_TOT_DIST();
		return Currency.curFormat(Integer.toString(Math.toIntExact(res)));
	}
	/**
	 * With no tours the container sum is also 0, because it grows only in the tour path. So this
	 * returns a formatted 0, where other averages return an empty string.
	 */
	public String getTe_Average_tour() {
		long res;
		if (Te_touren == 0)
			res = (long)Te_container * 1;
		else
			res = (long)Te_container * 1 / (long)Te_touren;
		return Currency.curFormat(Integer.toString(Math.toIntExact(res)));
	}
	public String getRe_Average_tour() {
		if (taxameter.getTAXI_TOT_HIRINGS_NO() == 0)
			return "";
		// Multiplying by 1 leaves the value unchanged; the division is per hiring, counted from
		// the meters' trip counters.
		long res = (long)(Re_preis-Re_start_preis+Re_zuschl-Re_start_zuschl)* 1 / (long)taxameter.getTAXI_TOT_HIRINGS_NO();
		return Currency.curFormat(Integer.toString(Math.toIntExact(res)));
	}
	public String getTIM_Average_TOT() {
		if (taxameter.getTAXI_TOT_DIST() == 0)
			return "";
		// The Integer divisor is unboxed, and the division is done in long because the dividend is
		// long.
		long res = (long) (TIM_preis-TIM_start_preis)*1000 / taxameter.getTAXI_TOT_DIST();
		return Currency.curFormat(Integer.toString(Math.toIntExact(res)));
	}
	public String getTIM_Average_Hired() {
		if (taxameter.getTAXI_TOT_DIST_HIRED() == 0)
			return "";
		long res = (long) (TIM_preis-TIM_start_preis)*1000 / taxameter.getTAXI_TOT_DIST_HIRED();
		return Currency.curFormat(Integer.toString(Math.toIntExact(res)));
	}
	public String getTIM_Average_tour() {
		if (taxameter.getTAXI_TOT_HIRINGS_NO() == 0)
			return "";
		long res = (long)(TIM_preis-TIM_start_preis)* 1 / (long)taxameter.getTAXI_TOT_HIRINGS_NO();
		return Currency.curFormat(Integer.toString(Math.toIntExact(res)));
	}
	/**
	 * The start and end fields stay null until doAnalys has processed at least one transaction.
	 */
	public String getDuration() {
		return startTime+" "+DateTime.getLDate(startDate)+"  -  "+
			   endTime+"  "+DateTime.getLDate(endDate);
	}
	/**
	 * Index of the last meter entry, which gives "-1" when there is none. getTaxameterQnt below
	 * returns the entry count.
	 */
	public String getTaxameterNo() {
		return Integer.toString(taxameter.size()-1);
	}
	public Integer getTaxameterQnt() {
		if (taxameter.isEmpty())
			return 0;
		return taxameter.size();
	}
	/**
	 * True only if at least two report items were accepted.
	 */
	public boolean isValidPeriod() {
		return gotHolePeriod;
	}
	/**
	 * i is an entry index from 0 to getTaxameterQnt minus 1.
	 */
	public String getTaxameterIdent(int i) {
		return taxameter.getTAXI_Ident(i);
	}
	public String getTaxameterFirstData(int i) {
		return taxameter.getTAXI_FirstData(i);
	}
	public String getTaxameterFirstReportNr(int i) {
		return taxameter.getTAXI_FirstReportNr(i);
	}
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	/////////				TaxameterData
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	private class TaxameterList extends ArrayList {
		
		/**
		 * Holds TaxameterData entries in the order in which their runs of reports appear.
		 */
		private TaxameterList() {
			super();
		}
		
		//----------------------------------------------------------------------------------------------
		//	Taxameter in die Liste aufnehmen, aber nur, wenn noch nicht vorhanden 
		// ---------------------------------------------------------------------------------------------
		private TaxameterData addTaxameter(PrintableItem item, PrintableTransaction tr) {
			TaxameterData tData;
			
			// Only the last entry is compared, so a meter identifier that comes back after another
			// meter gets a new entry with fresh start readings. A matching entry only fills in its
			// start date and time if they were empty.
			if (this.isEmpty()) {
				tData = new TaxameterData(item,tr);
				this.add(tData);
				return tData;
			}
			else {
				tData = (TaxameterData)this.get(this.size()-1);
				if (tData.ident.equals(item.getTAXI_IDENTIFIER())) {
					if (tData.startDate.isEmpty()) {
						tData.startDate = item.getStartDate();
						tData.startTime = item.getStartTime();
					}
					return tData;
				}
				tData = new TaxameterData(item,tr);
				this.add(tData);
				return tData;
			}
		}
	  	//----------------------------------------------------------------------------------------------
		// Taxameter-Eintrag holen und Report-Daten zufuegen
		// ---------------------------------------------------------------------------------------------
		void addReport(PrintableItem item,PrintableTransaction tr) {
			// For a new entry, add receives the same readings the constructor stored, so its
			// differences start at 0.
			TaxameterData tData = addTaxameter(item,tr);
			tData.add(item);
		}

		//----------------------------------------------------------------------------------------------
		// Gesamt-Daten ueber alle Taxameters besorgen
		//----------------------------------------------------------------------------------------------
		public Integer getTAXI_TOT_HIRINGS_NO() {
			// Sums the per-entry differences; each entry corrected its own wraps, so the total
			// adds meter by meter.
			Integer sum = 0;
			TaxameterData tData;
			Iterator it = this.iterator();
			while(it.hasNext()) {
				tData = (TaxameterData)it.next();
				sum += tData.getTAXI_TOT_HIRINGS_NO();
			}
			return sum;
		}
		//----------------------------------------------------------------------------------------------
		// Gesamt-Daten ueber alle Taxameters besorgen
		//----------------------------------------------------------------------------------------------
		public Integer getTAXI_TOT_DIST_HIRED() {
			Integer sum = 0;
			TaxameterData tData;
			Iterator it = this.iterator();
			while(it.hasNext()) {
				tData = (TaxameterData)it.next();
				sum += tData.getTAXI_TOT_DIST_HIRED();
			}
			return sum;
		}
		//----------------------------------------------------------------------------------------------
		// Gesamt-Daten ueber alle Taxameters besorgen
		//----------------------------------------------------------------------------------------------
		public Integer getTAXI_TOT_DIST() {
			Integer sum = 0;
			TaxameterData tData;
			Iterator it = this.iterator();
			while(it.hasNext()) {
				tData = (TaxameterData)it.next();
				sum += tData.getTAXI_TOT_DIST();
			}
			return sum;
		}

		public String getTAXI_Ident(int i) {
			TaxameterData t = (TaxameterData)this.get(i);
			return t.ident;
		}
		public String getTAXI_FirstData(int i) {
			TaxameterData t = (TaxameterData)this.get(i);
			// Raw start time, then start date, as taken from the item.
			return t.startTime+" "+t.startDate;
		}
		public String getTAXI_FirstReportNr(int i) {
			TaxameterData t = (TaxameterData)this.get(i);
			// The report sequence number of the transaction that created the entry.
			return t.firstReportNr.toString();
		}
	}
	private class TaxameterData {
	
		String ident;
		/**
		 * Distance (dist), hired distance (hired) and trip counter (touren) each keep a corrected
		 * current value, the last raw reading, the start reading and their own Offset.
		 */
		Integer Re_dist = 0;
		Integer Re_last_dist = 0;
		Integer Re_start_dist = 0;
		Offset offset_dist = new Offset();
		Integer Re_besetzt = 0;
		Integer Re_last_besetzt = 0;
		Integer Re_start_besetzt;
		Offset offset_besetzt = new Offset();
		Integer Re_touren = 0;
		Integer Re_start_touren;
		Integer Re_last_touren;
		Offset offset_touren = new Offset();
		String startDate;
		String startTime;
		Integer firstReportNr; 
		
	  	//----------------------------------------------------------------------------------------------
		// Startwerte des Taxameters uebernehmen
		// ---------------------------------------------------------------------------------------------
		private TaxameterData(PrintableItem item,PrintableTransaction tr) {
			// The first item's readings become both start and last raw values, and its report
			// number is stored as firstReportNr.
			ident = item.getTAXI_IDENTIFIER();
			Re_start_dist = Currency.curAdd(item.dist);
			Re_last_dist  = Re_start_dist;
			Re_start_besetzt = Currency.curAdd(item.hired);
			Re_last_besetzt  = Re_start_besetzt;
			Re_start_touren  = Currency.curAdd(item.touren);
			Re_last_touren  = Re_start_touren;
			startDate = item.getStartDate();
			startTime = item.getStartTime();
			firstReportNr = tr.getSeqNoReport();
		}
	  	//----------------------------------------------------------------------------------------------
		// Daten fuer diesen Taxameter berechnen
		// ---------------------------------------------------------------------------------------------
		private void add(PrintableItem item) {
				// As in doAnalys, the last raw readings are updated only after correction, because
				// addOffset compares against them.
				Re_dist    = addOffset(Currency.curAdd(item.dist),Re_last_dist,offset_dist);
				Re_besetzt = addOffset(Currency.curAdd(item.hired),Re_last_besetzt,offset_besetzt);
				Re_touren  = addOffset(Currency.curAdd(item.touren),Re_last_touren,offset_touren);
				Re_last_dist     = Currency.curAdd(item.dist);
				Re_last_besetzt  = Currency.curAdd(item.hired);
				Re_last_touren  = Currency.curAdd(item.touren);
		}
		/**
		 * Period differences of this entry only.
		 */
		public Integer getTAXI_TOT_HIRINGS_NO() {
			return Re_touren - Re_start_touren;
		}
		public Integer getTAXI_TOT_DIST_HIRED() {
			return Re_besetzt - Re_start_besetzt;
		}
		public Integer getTAXI_TOT_DIST() {
			return Re_dist - Re_start_dist;
		}
		public String getTAXI_Ident() {
			return ident;
		}
	}
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	/////////				SchichtList
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	public class SchichtList extends ArrayList {
		/**
		 * schicht is the open shift or null; wereTours records whether any tour has reached the
		 * open shift.
		 */
		SchichtData schicht = null;
		boolean wereTours = false;
		
	  	//----------------------------------------------------------------------------------------------
		// Schicht beginnen oder abschliessen
		// ---------------------------------------------------------------------------------------------
		private void addSchicht(PrintableTransaction tr, Integer Re_zuschl, Integer Re_preis, Integer TIM_preis, TaxameterList taxameter, String DATE_START) {
			// && binds tighter than ||. A shift therefore starts when none is open, or when the
			// item's start date is empty and the open shift has no tours yet, which replaces it
			// and re-bases it on this report. Otherwise this report closes the open shift and adds
			// it to the list. Example: reports R1, tour, R2, R3, tour, R4 give shifts R1–R2 and
			// R3–R4.
			if (schicht == null || (DATE_START.isEmpty()) && !wereTours)
				schicht = new SchichtData(tr, Re_zuschl, Re_preis, TIM_preis, taxameter);
			else {
				add(schicht.finish(tr, Re_zuschl, Re_preis, TIM_preis, taxameter));
				schicht = null;
				wereTours = false;
			}
		}
	  	//----------------------------------------------------------------------------------------------
		// Diese Daten werden der aktuellen Schicht addiert
		// ---------------------------------------------------------------------------------------------
		private void addTour( PrintableTransaction tr,Integer Te_umsatz, Integer Te_km, Integer Te_container,Integer Te_touren,Integer Te_seq) {
			// Tours between a closing report and the next opening report are not recorded in any
			// shift.
			if (schicht == null)
				return;
			schicht.addTour( tr, Te_umsatz,  Te_km,  Te_container, Te_touren,Te_seq);
			wereTours = true;
		}
	}	    	   	
	/**
	 * Holds absolute readings captured when a shift opens and when it closes, plus tour sums added
	 * in between. Every entry in SchichtList has been through finish, so all of its getters can be
	 * used.
	 */
	public class SchichtData {
	  	//----------------------------------------------------------------------------------------------
		// Daten innerhalb Schicht
		// ---------------------------------------------------------------------------------------------
		  private Integer Te_umsatz;
		  private Integer Te_km;
		  private Integer Te_container;
		  private Integer Te_touren;
		  private Integer Te_seq;
	  	//----------------------------------------------------------------------------------------------
		// Absolut Wert ueber Gesamte Periode
		// ---------------------------------------------------------------------------------------------
		  private final Integer Re_start_zuschl;
		  private final Integer Re_start_preis;
		  private LocalDate date;
		  private Integer Re_preis;
		  private Integer Re_zuschl;
		  private Integer TIM_start_preis;
		  private Integer TIM_preis;
		  private Integer Re_start_km;
		  private Integer Re_km;
		  private Integer Re_km_hired;
		  private Integer Re_start_km_hired;
		  private final Integer Re_start_touren;
		  private Integer Re_touren;
	  	//----------------------------------------------------------------------------------------------
		// Neue Schicht mit den Startwerten anlegen
		// ---------------------------------------------------------------------------------------------
		private SchichtData(PrintableTransaction tr, Integer Re_zuschl, Integer Re_preis, Integer TIM_preis, TaxameterList taxameter) {
			// The tour sums are zeroed first, so that addTour can add to them.
			resetTourData();
			this.Re_start_zuschl = Re_zuschl;
			this.Re_start_preis = Re_preis;
			this.TIM_start_preis = TIM_preis;
			// Sums across all meter entries at the moment the shift opens.
			this.Re_start_km = taxameter.getTAXI_TOT_DIST();
			this.Re_start_km_hired = taxameter.getTAXI_TOT_DIST_HIRED();
			this.Re_start_touren = taxameter.getTAXI_TOT_HIRINGS_NO();
			this.date = tr.getDate();
		}
	  	//----------------------------------------------------------------------------------------------
		// Restliche Daten werden hinzugefuegt 
		// ---------------------------------------------------------------------------------------------
		private SchichtData finish(PrintableTransaction tr, Integer Re_zuschl, Integer Re_preis, Integer TIM_preis, TaxameterList taxameter) {
			this.Re_preis = Re_preis;
			this.Re_zuschl = Re_zuschl;
			// The date is replaced by the closing report's date, so getDate returns the closing
			// date.
			this.date = tr.getDate();
			this.TIM_preis = TIM_preis;
			this.Re_km = taxameter.getTAXI_TOT_DIST();
			this.Re_km_hired = taxameter.getTAXI_TOT_DIST_HIRED();
			this.Re_touren = taxameter.getTAXI_TOT_HIRINGS_NO();
			return this;
		}
	  	//----------------------------------------------------------------------------------------------
		// Daten hinzufuegen
		// ---------------------------------------------------------------------------------------------
		private void addTour(PrintableTransaction tr, Integer Te_umsatz, Integer Te_km, Integer Te_container,Integer Te_touren,Integer Te_seq) {
			// Adds the per-tour deltas computed in doAnalys.
			this.Te_umsatz += Te_umsatz;
			this.Te_km += Te_km;
			this.Te_container += Te_container;
			this.Te_touren += Te_touren;
			this.Te_seq += Te_seq;
		}
			
		private void resetTourData() {
			Te_umsatz = 0;
			Te_km = 0;
			Te_container = 0;
			Te_touren = 0;
			Te_seq = 0;
		}

	  	//----------------------------------------------------------------------------------------------
		// Export der Daten
		// ---------------------------------------------------------------------------------------------
		public Integer getTAXI_TRIP_DIST() {
			return Te_km;
		}
		public Integer getTAXI_TRIP_CHARGED() {
			return Te_umsatz;
		}
		public Integer getTAXI_TRIP_CHARGED_CONTAINER() {
			return Te_container;
		}
		public Integer getTAXI_TIM_FARE() {
			return TIM_preis-TIM_start_preis;
		}
		public Integer getTAXI_TOT_FARE() {
			return Re_preis-Re_start_preis;
		}
		public Integer getTAXI_TOT_SUPPLEMENTS() {
			return Re_zuschl-Re_start_zuschl;
		}
		public Integer getTAXI_TOT_HIRINGS_NO() {
			return Re_touren-Re_start_touren;
		}
		public Integer getTAXI_TOT_DIST_HIRED() {
			return Re_km_hired-Re_start_km_hired;
		}
		public Integer getTAXI_TOT_DIST() {
			return Re_km-Re_start_km;
		}
		public Integer getTAXI_TE_TOUREN() {
			return Te_touren;
		}
		public Integer getTAXI_TE_SeqNr_TOUREN() {
			return Te_seq;
		}
		public Integer getTAXI_Sum_FARE() {
			return Re_preis-Re_start_preis+Re_zuschl-Re_start_zuschl;
		}
		/**
		 * Same scaling as the period averages, but these return a raw long and 0 instead of an
		 * empty string.
		 */
		public long getTe_Average_Hired() {
			if (Te_km == 0)
				return 0;
			return (long)Te_container*1000/(long)Te_km;
		}
		public long getRe_Average_Hired() {
			if (getTAXI_TOT_DIST_HIRED() == 0)
				return 0;
			return (long)(Re_preis-Re_start_preis+Re_zuschl-Re_start_zuschl)*1000/(long)getTAXI_TOT_DIST_HIRED();
		}
		public long getRe_Average_TOT() {
			if (getTAXI_TOT_DIST() == 0)
				return 0;
			return (long)(Re_preis-Re_start_preis+Re_zuschl-Re_start_zuschl)*1000/(long)getTAXI_TOT_DIST();
		}
		public long getTe_Average_tour() {
			if (Te_touren == 0)
				return (long)Te_container*1;
			return (long)Te_container*1/(long)Te_touren;
		}
		public long getRe_Average_tour() {
			if (getTAXI_TOT_HIRINGS_NO() == 0)
				return 0;
			return (long)(Re_preis-Re_start_preis+Re_zuschl-Re_start_zuschl)*1/(long)getTAXI_TOT_HIRINGS_NO();
		}
		/**
		 * Meter price change minus the reported fare plus supplements. The next methods compare
		 * the meter price change with the tour sums, and hired distance with tour distance.
		 */
		public long getDiff_Fare_Report() {
			return getTAXI_TIM_FARE()-getTAXI_Sum_FARE();
		}
		
		public long getDiff_Fare_Tour() {
			return getTAXI_TIM_FARE()-getTAXI_TRIP_CHARGED();
		}

		public long getDiff_Fare_Tour_container() {
			return getTAXI_TIM_FARE()-getTAXI_TRIP_CHARGED_CONTAINER();
		}
		
		public long getDiff_Dist_Hired() {
			return getTAXI_TOT_DIST_HIRED()-getTAXI_TRIP_DIST();
		}
		/**
		 * LocalDate.toString gives ISO form, for example 2020-01-31.
		 */
		public String  getDate() {
			return date.toString();
		}
	}


}
