/*
 * Holds one quiz question with up to four answer slots, records which slot is correct, and counts
 * answer attempts for scoring. A caller sets the type and question, fills slots 0 to 3 through
 * setResposta, and then checks guesses with isCorrecte. Each check adds one attempt. getScore then
 * reads SCORE by game type and attempt count.
 */
package com.selnolor.worldquiz.classes;

public class Pregunta {
    public static final int NOM_PAIS = 0;
    public static final int NOM_CAPITAL = 1;
    public static final int NOM_CIUTAT = 2;
    public static final int NOM_BANDERA = 3;

    /**
     * Rows are indexed by game type and columns by attempts minus one. getScore never reads the
     * fifth column.
     */
    public static final int[][] SCORE={{0,0,0,0,0},{4,2,1,0,0},{1,0,0,0,0},{5,2,-2,-5,-1},{5,2,-2,-5,-1}};

    private Territori territori=null;
    private Territori[] territoris=null;
    private String pregunta=null;
    private String[] respostes=null;
    /**
     * This stays -1 until a slot is marked correct, and until then isCorrecte is false for every
     * valid index.
     */
    private int correcte=-1;
    private int tipus =NOM_PAIS;
    private int intents=0;

    public Pregunta()
    {
        super();
        respostes=new String[4];
        territoris=new Territori[4];
        intents=0;
    }
    /**
     * definir el tipus de pregunta
     *
     * @param tipus
     * 	{NOM_PAIS, NOM_CAPITAL, NOM_CIUTAT, NOM_BANDERA};
     */
    public void setTipusPregunta(int tipus)
    {
        this.tipus =tipus;
    }

    public void setPregunta(Territori t, String p)
    {
        pregunta=p;territori=t;
    }

    public void setResposta(Territori t, String s, int i, boolean correct)
    {
        // An out-of-range index is silently ignored. A later correct flag overwrites an earlier
        // one.
        if (i<0 || i >= respostes.length) return;
        respostes[i]=s;
        territoris[i]=t;
        if(correct) correcte=i;
    }

    public Territori getTerritori()
    {
        return territori;
    }
    public String getPregunta()
    {
        return pregunta;
    }
    public String[] getRespostes()
    {
        return respostes;
    }
    public String getResposta(int i)
    {
        return respostes[i];
    }
    public Territori getTerritoriResposta(int i)
    {
        return territoris[i];
    }
    public boolean isCorrecte(int i)
    {
        // Every call counts as an attempt, including the correct one.
        intents++;
        return (i==correcte);
    }

    public boolean isTipusNomCiutat()
    {
        return (tipus ==NOM_CIUTAT);
    }
    public boolean isTipusNomCapital()
    {
        return (tipus ==NOM_CAPITAL);
    }
    public boolean isTipusNomPais()
    {
        return (tipus ==NOM_PAIS);
    }
    public boolean isTipusBandera()
    {
        return (tipus ==NOM_BANDERA);
    }

    public int getScore(int GameType)
    {
        // At least one isCorrecte call must come first, or the index is -1. For example, a third
        // attempt in game type 1 gives SCORE[1][2] = 1. Six attempts in type 3 are capped to
        // SCORE[3][3] = -5.
        if (intents-1<4)
            return SCORE[GameType][intents-1];
        else
            return SCORE[GameType][3];
    }
}
