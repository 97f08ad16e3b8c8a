/*
 * Checks an XML document of TIM parameter blocks, transactions and reports as a SAX handler.
 * startElement creates the object for each opened block and sets an in-flag, characters gathers
 * element text into content, and endElement copies that text into fields of whichever object the
 * flags mark as open. When a transaction or report closes, its finish method runs: a nonzero
 * result is recorded at once, while a zero result, and every encoded block, hands the object to a
 * background verification thread. Results reach parseResults through the synchronized
 * setVerifyResults and the transaction list through finishTransaction. setTIMList must be called
 * before parsing, and endDocument waits for laufendeVerifikationen to reach zero.
 */
package DorteZo;

import DortaTix.InProgress;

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

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import tables.TimList;
import tables.TransactionList;

/**
 * The parser thread changes the per-block fields below, while verification threads work from
 * values captured when they were built and only touch transactionList, parseResults and the
 * counter.
 */
public class SAXHandler extends DefaultHandler {

    /**
     * Parameter block built between the timParams start and end tags; timVersion writes to it
     * without checking inTIM, so after the first block the last created object keeps taking
     * timVersion values.
     */
    TimParams TIM;

    /**
     * Plain transaction object shared by the transaction, trData, trTaxpayer and trTimestamp
     * elements; the element name goes to its constructor.
     */
    Transaction TR;
    /**
     * Encoded transaction object for the four encoded transaction elements; its finish call yields
     * the signature stored in sig.
     */
    private TransactionEncoded TRe;
    /**
     * Report being built; it gets report-level fields and the report containers when the report
     * closes.
     */
    private Report RP;
    private ReportEncoded RPe;

    /**
     * Cleared at every element start and appended to by characters, so for a leaf element it holds
     * exactly that element's trimmed text when endElement runs.
     */
    private String content;

    /**
     * VAT containers for the current plain transaction, one per containerVat1 to containerVat6;
     * each stays null unless its element appears, and all are set back to null after the
     * transaction closes.
     */
    private TransactionContainer Con1;
    private TransactionContainer Con2;
    private TransactionContainer Con3;
    private TransactionContainer Con4;
    private TransactionContainer Con5;
    private TransactionContainer Con6;
    /**
     * Report counterparts of the VAT containers, created and filled only while inRP and cleared
     * after the report closes.
     */
    private ReportContainer rCon1;
    private ReportContainer rCon2;
    private ReportContainer rCon3;
    private ReportContainer rCon4;
    private ReportContainer rCon5;
    private ReportContainer rCon6;
    /**
     * Third-party and delivery-note containers for transactions and reports; they take turnover
     * values but no VAT fields.
     */
    private transactionContainerTDTT ConThirdparty;
    private transactionContainerTDTT ConDeliverynote;
    private ReportContainerTDTT rConThirdparty;
    private ReportContainerTDTT rConDeliverynote;
    /**
     * Created by containerTraining even outside a report, but filled only while inRP.
     */
    private ReportContainerTDTT rTraining;

    /**
     * Scratch values shared by all containers: leaf elements store their text here, resetContainer
     * blanks them at each container start, and the container's end tag copies them into the
     * matching container object.
     */
    private String turnover;
    private String turnoverNeg;
    private String turnoverthird;
    private String vat;
    private String vatRate;
    /**
     * Set to true just by the presence of an overflow or vatChange element, whatever its text.
     */
    private boolean overflow;
    private boolean vatChange;
    private boolean deliverynote;
    private String cnt;

    /**
     * Signature of the current block: blanked when a block opens, set from a sig element, and for
     * encoded blocks replaced by the value finish returns.
     */
    private String sig;
    private Item Item;
    /**
     * Taken from the first attribute of itemListEncoded and passed to every later
     * finishTransaction call until another itemListEncoded replaces it.
     */
    private String profile;

    /**
     * Buffer of the current item list, created at the itemList start; trTaxpayer sets it to null,
     * so its finish gets no items from an earlier list.
     */
    private HashBuff itemList;
    /**
     * Fresh buffer for each transaction or report; a verification task keeps its own reference, so
     * replacing it for the next block leaves a running check untouched.
     */
    private HashBuff transactionBuff;
    /**
     * Outcome of the whole parse, written only through setVerifyResults.
     */
    public XMLresult parseResults = new XMLresult();
    /**
     * Number of started, unfinished verification tasks: addProc raises it on the parser thread and
     * removeProc lowers it at the end of each task.
     */
    volatile Integer laufendeVerifikationen;
    /**
     * Supplied by the parser; its line and column at the moment of a call give the position
     * recorded with each result.
     */
    private Locator locator;

    /**
     * Replaced by a new list in startDocument; each block start opens a new entry, which
     * getCurrentTr returns until the next one.
     */
    TransactionList transactionList;
    /**
     * Must be set through setTIMList before parsing, because every finish call and finishTIM
     * receive it.
     */
    private TimList timList;

    /**
     * Mark which kind of block is open: set at the block's start tag and cleared at its end tag;
     * leaf elements check them to decide which object gets their text.
     */
    boolean inTIM = false;
    boolean inTR = false;
    boolean inTRe = false;
    boolean inRP = false;
    boolean inRPe = false;
    boolean inItem = false;
    boolean inItemList = false;

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    @Override
    public void startDocument() {
        // A new list for each parse, so a list passed to setTransactionList beforehand is replaced
        // here.
        transactionList = new TransactionList();
        InProgress.start(this);
        // Reset before any element is read, so the count covers only tasks started by this parse.
        laufendeVerifikationen = 0;

    }

    @Override
    public void endDocument() {
        // Polls every 10 ms until each verification task has called removeProc, so the transaction
        // list and parseResults are complete before InProgress.stopp runs and the parse returns.
        while (laufendeVerifikationen > 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        InProgress.stopp(this);
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) throws SAXException {
        // Clearing here means a nested start tag also clears the text gathered so far, which keeps
        // each leaf element's text separate.
        content = "";

        // Opening tags only create objects and set flags; every text value is handled in
        // endElement.
        switch (qName) {
            case "timParams":
                TIM = new TimParams();
                inTIM = true;
                break;
            case "transaction":
                // Each transaction-like start creates its object, blanks sig, gives it a fresh
                // hash buffer and opens a new entry in the transaction list.
                TR = new Transaction("transaction");
                inTR = true;
                sig = "";
                transactionBuff = new HashBuff();
                transactionList.newTransaction();
                break;
            case "transactionEncoded":
                TRe = new TransactionEncoded("transactionEncoded");
                inTRe = true;
                sig = "";
                transactionBuff = new HashBuff();
                transactionList.newTransaction();
                break;
            case "report":
                RP = new Report();
                inRP = true;
                sig = "";
                transactionBuff = new HashBuff();
                transactionList.newTransaction();
                break;
            case "reportEncoded":
                RPe = new ReportEncoded();
                inRPe = true;
                sig = "";
                transactionBuff = new HashBuff();
                transactionList.newTransaction();
                break;
            case "item":
                Item = new Item();
                inItem = true;
                break;
            case "itemList":
                itemList = new HashBuff();
                inItemList = true;
                break;
            case "itemListEncoded":
                // The first attribute of itemListEncoded, whatever its name, becomes profile.
                profile = attributes.getValue(0);
                break;
            case "containerVat1":
                // Blanking the scratch values before each container means a container that lacks
                // an element gets an empty value instead of one left from an earlier container;
                // the container object itself is made only for the kind of block that is open.
                resetContainer();
                if (inTR) {
                    Con1 = new TransactionContainer();
                }
                if (inRP) {
                    rCon1 = new ReportContainer();
                }
                break;
            case "containerVat2":
                resetContainer();
                if (inTR) {
                    Con2 = new TransactionContainer();
                }
                if (inRP) {
                    rCon2 = new ReportContainer();
                }
                break;
            case "containerVat3":
                resetContainer();
                if (inTR) {
                    Con3 = new TransactionContainer();
                }
                if (inRP) {
                    rCon3 = new ReportContainer();
                }
                break;
            case "containerVat4":
                resetContainer();
                if (inTR) {
                    Con4 = new TransactionContainer();
                }
                if (inRP) {
                    rCon4 = new ReportContainer();
                }
                break;
            case "containerVat5":
                resetContainer();
                if (inTR) {
                    Con5 = new TransactionContainer();
                }
                if (inRP) {
                    rCon5 = new ReportContainer();
                }
                break;
            case "containerVat6":
                resetContainer();
                if (inTR) {
                    Con6 = new TransactionContainer();
                }
                if (inRP) {
                    rCon6 = new ReportContainer();
                }
                break;
            case "containerThirdparty":
                resetContainer();
                if (inTR) {
                    ConThirdparty = new transactionContainerTDTT();
                }
                if (inRP) {
                    rConThirdparty = new ReportContainerTDTT();
                }
                break;
            case "containerDeliverynote":
                resetContainer();
                if (inTR) {
                    ConDeliverynote = new transactionContainerTDTT();
                }
                if (inRP) {
                    rConDeliverynote = new ReportContainerTDTT();
                }
                break;
            case "containerTraining":
                resetContainer();
                // Unlike the other containers, the training container is created without checking
                // inRP.
                rTraining = new ReportContainerTDTT();
                break;
            case "trData":
                TR = new Transaction("trData");
                inTR = true;
                sig = "";
                transactionBuff = new HashBuff();
                transactionList.newTransaction();
                break;
            case "trTaxpayer":
                TR = new Transaction("trTaxpayer");
                inTR = true;
                sig = "";
                transactionBuff = new HashBuff();
                transactionList.newTransaction();
                // Clearing itemList here means this transaction is finished with a null item list
                // unless an itemList element follows inside it.
                itemList = null;
                break;
            case "trTimestamp":
                TR = new Transaction("trTimestamp");
                inTR = true;
                sig = "";
                transactionBuff = new HashBuff();
                transactionList.newTransaction();
                break;
            case "trDataEncoded":
                TRe = new TransactionEncoded("trDataEncoded");
                inTRe = true;
                sig = "";
                transactionBuff = new HashBuff();
                transactionList.newTransaction();
                break;
            case "trTaxpayerEncoded":
                TRe = new TransactionEncoded("trTaxpayerEncoded");
                inTRe = true;
                sig = "";
                transactionBuff = new HashBuff();
                transactionList.newTransaction();
                break;
            case "trTimestampEncoded":
                TRe = new TransactionEncoded("trTimestampEncoded");
                inTRe = true;
                sig = "";
                transactionBuff = new HashBuff();
                transactionList.newTransaction();
                break;
            default:
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Chunks are trimmed before they are joined, and the parser may split one text over
        // several calls, so chunks "12 " and " 34" become "1234".
        content = content + String.copyValueOf(ch, start, length).trim();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String trNr;
        Integer result;

        switch (qName) {
            case "timParams":
                try {
                    // Only a nonzero finishTIM result is recorded; a zero adds no entry to
                    // parseResults, and the listed exceptions are only logged.
                    result = timList.finishTIM(TIM);
                    if (result != 0) {
                        setVerifyResults(locator.getLineNumber(), locator.getColumnNumber(), result);
                    }
                } catch (CertificateException ex) {
                    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                } catch (NoSuchProviderException ex) {
                    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                } catch (VerifyStarter.VerifyException ex) {
                    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
                inTIM = false;
                break;
            case "transaction":
            case "trTaxpayer":
            case "trData":
            case "trTimestamp":
                // The signature read inside the block is attached to the transaction before finish
                // runs.
                TR.sig = sig;
                try {
                    // finish gets every container, null for those that did not appear; a result of
                    // 0 sends the transaction to a background check, and any other value is
                    // recorded at once with the end tag's position.
                    result = TR.finish(transactionBuff, itemList, Con1, Con2, Con3, Con4, Con5, Con6, ConThirdparty, ConDeliverynote, timList);
                    if (result == 0) {
                        verify(TR, this);
                    } else {
                        transactionList.finishTransaction(transactionList.getCurrentTr(), TR, result, profile);
                        try {
                            setVerifyResults(locator.getLineNumber(), locator.getColumnNumber(), result);
                        } catch (VerifyStarter.VerifyException ex) {
                            Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (NoSuchAlgorithmException | IOException ex) {
                    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                    // A hashing or IO failure counts as result -1, which setVerifyResults also
                    // writes into sumResult because it is negative.
                    transactionList.finishTransaction(transactionList.getCurrentTr(), TR, -1, profile);
                    try {
                        setVerifyResults(locator.getLineNumber(), locator.getColumnNumber(), -1);
                    } catch (VerifyStarter.VerifyException e) {
                        Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, e);
                    }
                }
                // Clearing the containers keeps the next transaction from receiving this one's
                // containers.
                Con1 = null;
                Con2 = null;
                Con3 = null;
                Con4 = null;
                Con5 = null;
                Con6 = null;
                ConThirdparty = null;
                ConDeliverynote = null;
                inTR = false;
                break;
            case "transactionEncoded":
            case "trTaxpayerEncoded":
            case "trDataEncoded":
            case "trTimestampEncoded":
                try {
                    // For encoded blocks finish yields the signature the background check
                    // verifies; if it throws, sig keeps whatever it held and the check still
                    // starts.
                    sig = TRe.finish(transactionBuff, timList);
                } catch (Exception ex) {
                    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
                verify(TRe, this);
                inTRe = false;
                break;
            case "report":
                RP.sig = sig;
                try {
                    // Reports pass null in place of an item list. On the two caught exceptions
                    // only a log entry is written, and no result is recorded for the report.
                    result = RP.finish(transactionBuff, null, rCon1, rCon2, rCon3, rCon4, rCon5, rCon6, rConThirdparty, rConDeliverynote, rTraining, timList);
                    if (result == 0) {
                        verify(RP, this);
                    } else {
                        transactionList.finishTransaction(transactionList.getCurrentTr(), RP, result, profile);
                        try {
                            setVerifyResults(locator.getLineNumber(), locator.getColumnNumber(), result);
                        } catch (VerifyStarter.VerifyException ex) {
                            Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (UnsupportedEncodingException ex) {
                    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                } catch (NoSuchAlgorithmException ex) {
                    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
                rCon1 = null;
                rCon2 = null;
                rCon3 = null;
                rCon4 = null;
                rCon5 = null;
                rCon6 = null;
                rConThirdparty = null;
                rConDeliverynote = null;
                rTraining = null;
                inRP = false;
                break;
            case "item":
                try {
                    // The finished item goes into the item list buffer and into the transaction
                    // list.
                    Item.addItem(itemList);
                } catch (UnsupportedEncodingException ex) {
                    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
                transactionList.addItem(Item);
                inItem = false;
                break;
            case "itemList":
                // Outside a plain transaction the sequence number passed on is empty.
                trNr = "";
                if (inTR) {
                    trNr = TR.seqNoTransaction;
                }
                try {
                    Item.finishItemList(itemList, trNr);
                } catch (UnsupportedEncodingException ex) {
                    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            case "reportEncoded":
                try {
                    sig = RPe.finish(transactionBuff, timList);
                } catch (Exception ex) {
                    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
                verify(RPe, this);
                inRPe = false;
                break;
            case "timVersion":
                // Checks TIM for null instead of inTIM, so the text reaches whichever parameter
                // object exists.
                if (TIM != null) {
                    TIM.timVersion = content;
                }
                break;
            case "tpId":
                if (inTIM) {
                    TIM.tpId = content;
                }
                // TIM gets the value on its own; between report and transaction the report takes
                // precedence when both flags are set.
                if (inRP) {
                    RP.tpId = content;
                } else if (inTR) {
                    TR.tpId = content;
                }
                break;
            case "tpIdNo":
                if (inTIM) {
                    TIM.tpIdNo = content;
                }
                if (inRP) {
                    RP.tpIdNo = content;
                } else if (inTR) {
                    TR.tpIdNo = content;
                }
                break;
            case "lifeCycle":
                if (inTIM) {
                    TIM.lifeCycle = content;
                }
                if (inRP) {
                    RP.lifeCycle = content;
                }
                break;
            case "itemProfile":
                if (inTIM) {
                    TIM.itemProfile = content;
                }
                break;
            case "certificate":
                if (inTIM) {
                    TIM.certificate = content;
                }
                break;
            // Here the order is reversed: a transaction takes precedence over a report.
            case "date":
                if (inTR) {
                    TR.date = content;
                } else if (inRP) {
                    RP.date = content;
                }
                break;
            case "time":
                if (inTR) {
                    TR.time = content;
                } else if (inRP) {
                    RP.time = content;
                }
                break;
            case "itemListEncoded":
                if (inTRe) {
                    TRe.itemListEncoded = content;
                    // Only encoded transactions are handed the current entry's item list; encoded
                    // reports just store the text.
                    TRe.fillItemList(transactionList.getCurrentItemList());
                }
                if (inRPe) {
                    RPe.itemListEncoded = content;
                }
                break;
            case "transactionRequest":
                if (inTRe) {
                    TRe.transactionRequest = content;
                }
                break;
            case "transactionResponse":
                if (inTRe) {
                    TRe.transactionResponse = content;
                }
                break;
            case "reportRequest":
                if (inRPe) {
                    RPe.reportRequest = content;
                }
                break;
            case "reportResponse":
                if (inRPe) {
                    RPe.reportResponse = content;
                }
                break;
            case "seqNoReport":
                if (inRP) {
                    RP.seqNoReport = content;
                }
                break;
            case "seqNoTransactionFirst":
                if (inRP) {
                    RP.seqNoTransactionFirst = content;
                }
                break;
            case "seqNoTransactionLast":
                if (inRP) {
                    RP.seqNoTransactionLast = content;
                }
                break;
            case "operatorId":
                if (inTR) {
                    TR.operatorId = content;
                }
                break;
            case "currency":
                if (inTR) {
                    TR.currency = content;
                }
                break;
            // hashData and hashTransactionItems write the same field, so whichever closes last
            // sets it.
            case "hashData":
                if (inTR) {
                    TR.hashTransactionItems = content;
                }
                break;
            case "hashTransactionItems":
                if (inTR) {
                    TR.hashTransactionItems = content;
                }
                break;
            case "seqNoTransaction":
                if (inTR) {
                    TR.seqNoTransaction = content;
                }
                break;
            // These flags become true only because the element is present; its text is ignored.
            case "vatAddon":
                if (inTR) {
                    TR.vatAddon = true;
                }
                break;
            case "training":
                if (inTR) {
                    TR.training = true;
                }
                break;
            case "deliverynote":
                if (inTR) {
                    TR.deliverynote = true;
                }
                break;
            // *****************************   CONTAINER   ***********************************************************
            case "containerVat1":
                // At the container's end tag, the scratch values gathered since its start go into
                // the open transaction's or report's container; report containers also take
                // overflow and vatChange, while transaction containers take the third-party
                // turnover.
                if (inTR) {
                    Con1.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
                }
                if (inRP) {
                    rCon1.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
                }
                break;
            case "containerVat2":
                if (inTR) {
                    Con2.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
                }
                if (inRP) {
                    rCon2.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
                }
                break;
            case "containerVat3":
                if (inTR) {
                    Con3.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
                }
                if (inRP) {
                    rCon3.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
                }
                break;
            case "containerVat4":
                if (inTR) {
                    Con4.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
                }
                if (inRP) {
                    rCon4.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
                }
                break;
            case "containerVat5":
                if (inTR) {
                    Con5.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
                }
                if (inRP) {
                    rCon5.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
                }
                break;
            case "containerVat6":
                if (inTR) {
                    Con6.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
                }
                if (inRP) {
                    rCon6.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
                }
                break;
            case "containerThirdparty":
                if (inTR) {
                    // Third-party and delivery-note containers take only the two turnover values
                    // for transactions, and turnover, cnt and overflow for reports.
                    ConThirdparty.setData(turnover, turnoverNeg);
                }
                if (inRP) {
                    rConThirdparty.setData(turnover, cnt, overflow);
                }
                break;
            case "containerDeliverynote":
                if (inTR) {
                    ConDeliverynote.setData(turnover, turnoverNeg);
                }
                if (inRP) {
                    rConDeliverynote.setData(turnover, cnt, overflow);
                }
                break;
            case "containerTraining":
                if (inRP) {
                    rTraining.setData(turnover, cnt, overflow);
                }
                break;
            case "turnover":
                // Leaf values inside a container are held in the scratch fields until the
                // container's end tag.
                turnover = content;
                break;
            case "turnoverNeg":
                turnoverNeg = content;
                break;
            case "turnoverthirdparty":
                turnoverthird = content;
                break;
            case "vat":
                vat = content;
                break;
            case "vatRate":
                vatRate = content;
                break;
            case "overflow":
                overflow = true;
                break;
            case "vatChange":
                vatChange = true;
                break;
            case "cnt":
                cnt = content;
                break;
            case "sig":
                // A sig element overwrites the signature collected for the current block.
                sig = content;
                break;
            // **************************   ITEM   ***********************
            case "qnt":
                // Item fields are written without an inItem check, so Item must already exist when
                // these tags close.
                Item.qnt = content;
                break;
            case "unit":
                Item.unit = content;
                break;
            case "name":
                Item.name = content;
                break;
            case "discountSurcharge":
                Item.discountSurcharge = true;
                break;
            case "voucher":
                Item.voucher = true;
                break;
            case "thirdParty":
                Item.thirdParty = true;
                break;
            case "price1":
                Item.price1 = content;
                break;
            case "price2":
                Item.price2 = content;
                break;
            case "price3":
                Item.price3 = content;
                break;
            case "price4":
                Item.price4 = content;
                break;
            case "price5":
                Item.price5 = content;
                break;
            case "price6":
                Item.price6 = content;
                break;
            default:
                break;
        }
    }

    // ************************************   Helper   *****************************************************
    private void resetContainer() {
        // Blank strings and false, not null, are what setData receives when a container lacks an
        // element.
        turnover = "";
        turnoverNeg = "";
        turnoverthird = "";
        vat = "";
        vatRate = "";
        overflow = false;
        vatChange = false;
        cnt = "";
    }

    /**
     * Starts one background check for a finished block, first waiting while the counter exceeds
     * twice the processor count; with 4 processors maxThreadCount is 8, so a new task waits while
     * more than 8 are counted.
     */
    private void verify(Object trType, SAXHandler handler) {
        int maxThreadCount = 2 * (Runtime.getRuntime().availableProcessors());

        // wait until fewer verification threads are running than allowed
        while (handler.laufendeVerifikationen > maxThreadCount) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException ex) {
                Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Building the task captures profile, buffer, sig, current entry and position and raises
        // the counter before the thread starts, so endDocument already counts this task.
        Thread th = new Thread(new taskVerifyTR(trType, handler));
        th.start();

    }

    /**
     * Synchronized so increments from the parser thread and decrements from verification threads
     * are applied one at a time.
     */
    public synchronized void addProc() {
        laufendeVerifikationen++;
    }

    public synchronized void removeProc() {
        laufendeVerifikationen--;

    }

    /**
     * Holds a snapshot of the handler's per-block state, because the parser moves on and
     * overwrites those fields while the check runs.
     */
    class taskVerifyTR extends Thread {

        Object trType;
        String myProfile;
        HashBuff myTransactionBuff;
        String mySig;
        SAXHandler handler;
        Object ziel;
        /**
         * Field initializers run when the task is built on the parser thread, so these hold the
         * position of the block's end tag.
         */
        int line = locator.getLineNumber();
        int column = locator.getColumnNumber();

        private taskVerifyTR(Object trType, SAXHandler handler) {
            this.myProfile = handler.profile;
            this.trType = trType;
            this.myTransactionBuff = handler.transactionBuff;
            this.mySig = handler.sig;
            this.handler = handler;
            // The entry is captured now because the next block start makes a different entry
            // current.
            this.ziel = handler.transactionList.getCurrentTr();
            handler.addProc();
        }

        @Override
        public void run() {
            verify verifyer = new verify();
            // Stays -1 if verifydata throws, so a failed check is recorded as a negative result.
            int result = -1;
            try {
                result = verifyer.verifydata(myTransactionBuff, mySig);
            } catch (CertificateException ex) {
                Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NoSuchProviderException ex) {
                Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvalidKeyException ex) {
                Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SignatureException ex) {
                Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    // The result is recorded even after an exception; the nested finally then
                    // updates the entry and lowers the counter in every case, so endDocument does
                    // not wait for this task indefinitely.
                    setVerifyResults(line, column, result);
                } catch (VerifyStarter.VerifyException ex) {
                    Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    // The cast selects the finishTransaction overload that matches the block's
                    // type.
                    if (trType instanceof Transaction) {
                        handler.transactionList.finishTransaction(ziel, (Transaction) trType, result, myProfile);
                    } else if (trType instanceof TransactionEncoded) {
                        handler.transactionList.finishTransaction(ziel, (TransactionEncoded) trType, result, myProfile);
                    } else if (trType instanceof Report) {
                        handler.transactionList.finishTransaction(ziel, (Report) trType, result, myProfile);
                    } else if (trType instanceof ReportEncoded) {
                        handler.transactionList.finishTransaction(ziel, (ReportEncoded) trType, result, myProfile);
                    }
                    handler.removeProc();
                }
            }
        }
    }

    /**
     * The first nonzero result sets sumResult and later positive ones do not change it, but any
     * negative one replaces it: results 3, 5, -2, 4 leave sumResult at 3, 3, -2, -2. Each call
     * also adds a line, column and result entry.
     */
    private synchronized void setVerifyResults(int line, int column, int result) throws VerifyStarter.VerifyException {
        if (parseResults.sumResult == 0) {
            parseResults.sumResult = result;
        }
        if (result < 0) {
            parseResults.sumResult = result;
        }
        parseResults.addCheckResult(line, column, result);
    }

    /**
     * Totals and per-position results of one parse; this handler never sets fileName.
     */
    public class XMLresult {

        public String fileName;
        public int sumResult;
        public List<checkResult> results;

        XMLresult() {
            sumResult = 0;
            results = new ArrayList<>();
        }

        /**
         * One recorded outcome with the position where it was recorded.
         */
        public class checkResult {

            private final Integer line;
            private final Integer column;
            private final Integer result;

            checkResult(Integer line, Integer column, Integer result) {
                this.line = line;
                this.column = column;
                this.result = result;
            }
        }

        public void addCheckResult(Integer line, Integer column, Integer result) {
            results.add(new checkResult(line, column, result));
        }
    }

    /**
     * startDocument replaces this list, so a list set before parsing is not the one that gets
     * filled.
     */
    public void setTransactionList(TransactionList transactionList) {
        this.transactionList = transactionList;
    }

    public TransactionList getTransactionList() {
        return transactionList;
    }

    /**
     * Must be called before parsing, because endElement passes this list to finish and finishTIM.
     */
    public void setTIMList(TimList timList) {
        this.timList = timList;
    }

    public TimList getTIMList() {
        return timList;
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        // Recoverable parse errors end the parse just as fatal ones do: progress tracking stops,
        // and a SAXException wrapping BreakParsingException is thrown to the parser.
        InProgress.stopp(this);
        Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, e);
        throw new SAXException(new VerifyStarter.BreakParsingException());
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        // Stops progress tracking here because parsing ends with the exception thrown below.
        InProgress.stopp(this);
        Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, e);
        throw new SAXException(new VerifyStarter.BreakParsingException());
    }
}
