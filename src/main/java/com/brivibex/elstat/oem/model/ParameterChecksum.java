/*
 * Pairs a unique number with a checksum. Equality and the hash use only the unique number, so two
 * objects with the same number but different checksums count as equal, and a HashSet keeps only
 * one of them.
 */
package com.brivibex.elstat.oem.model;

public class ParameterChecksum
{
    private String uniqueNumber;
    private String checkSum;

    /**
     * Both values start as empty strings. equals and hashCode call methods on uniqueNumber, so it
     * must not be set to null.
     */
    public ParameterChecksum()
    {
        this.uniqueNumber = "";
        this.checkSum = "";
    }

    public ParameterChecksum( String uniqueNumber, String checkSum )
    {
        this.uniqueNumber = uniqueNumber;
        this.checkSum = checkSum;
    }

    public String getUniqueNumber()
    {
        return uniqueNumber;
    }

    public void setUniqueNumber( String uniqueNumber )
    {
        this.uniqueNumber = uniqueNumber;
    }

    public String getCheckSum()
    {
        return checkSum;
    }

    public void setCheckSum( String checkSum )
    {
        this.checkSum = checkSum;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        ParameterChecksum that = (ParameterChecksum) o;

        return uniqueNumber.equals( that.uniqueNumber );

    }

    @Override
    public int hashCode()
    {
        return uniqueNumber.hashCode();
    }
}
