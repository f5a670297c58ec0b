/*
 * Captures the moment of construction once as a 14-digit yyyyMMddHHmmss string in the default time
 * zone, which every toString call returns unchanged.
 */
package fensavio.niuniagotuje;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampGenerator {

    DateFormat dF;
    Date dat;
    String dateNow;

    public TimestampGenerator(){
        dF=new SimpleDateFormat("yyyyMMddHHmmss");
        dat=new Date();
        dateNow=dF.format(dat);
    }

    @Override
    public String toString(){
        return dateNow;
    }
}
