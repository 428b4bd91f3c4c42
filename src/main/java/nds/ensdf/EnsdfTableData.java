package nds.ensdf;

import galravik.GALRAVIK;
import nds.control.TableControl;

/**
 * What the tables of one data set of a mass chain are made from
 */
public class EnsdfTableData
{
    /** places of the XREF column; more tags of a data set go into a comment */
    public static final int MAX_XREF_PLACES = 26;
    private GALRAVIK ens;
    private TableControl levelTableControl;
    private int nid;
    private boolean showSuppressed = false;
    private boolean isUpdate = false;
    private String updCom = "";

    public EnsdfTableData(GALRAVIK ens, int nid)
    {
        this.ens = ens;
        this.nid = nid;
    }

    public GALRAVIK getGALRAVIK()
    {
        return ens;
    }

    public TableControl getLevelTableControl()
    {
        if (levelTableControl == null)
            levelTableControl = new TableControl(ens, showSuppressed);
        return levelTableControl;
    }

    /** @return true if suppressed (documentation) comments and supplementary quantities are shown */
    public boolean isShowSuppressed()
    {
        return showSuppressed;
    }

    /** @return the number of the data set in its mass chain */
    public String getNID()
    {
        return String.valueOf(nid);
    }

    /** @return how many XREF tags have a place in the XREF column; the others go into a comment */
    public int getNXRefs()
    {
        return Math.min(ens.nXRefs(), MAX_XREF_PLACES);
    }

    /** @return the hypertarget of the data set's tables */
    public String getLinkID()
    {
        return ens.nucleus().A() + ens.nucleus().EN() + getNID();
    }

    /** @return true if the data set has a level table */
    public boolean isDrawn()
    {
        return ens.nLevels() > 0;
    }

    /** @return true if the tables are an update, in which data sets without tables are marked */
    public boolean isUpdate()
    {
        return isUpdate;
    }

    /** @return the footnote that marks data sets without tables in an update */
    public String updCom()
    {
        return updCom;
    }
}
