/*
 * Holds a number string and a date-time string, set once in the constructor and read back through
 * two getters.
 */
package com.branoza.callerid;

public class ArayanList
{
    private String number;
    private String datetime;

    public ArayanList(String number, String datetime)
    {
        this.number = number;
        this.datetime = datetime;
    }

    public String getNumber() {
        return (number);
    }

    public String getDatetime() {
        return (datetime);
    }
}
