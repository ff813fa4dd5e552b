/*
 * Holds six int figures and two strings, malezo and tarehe, as plain bean properties with no logic
 * between them. Each setter stores exactly what it is given and each getter returns it unchanged.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class LoanRequestPreparationItem implements Serializable {

    /**
     * Every figure is a whole int, so a fractional value must be rounded before it is set. The
     * largest value any of them can hold is 2,147,483,647.
     */
    private int kiasiChaMkopo;
    private int riba;
    private int rejesho;
    private int kiasiKililicholipwa;
    /**
     * Each int is stored on its own, and no setter recalculates another field. Changing riba, for
     * example, leaves rejesho and kiasiKilichobaki as they were.
     */
    private int kiasiKilichobaki;
    private String malezo;
    private int mudaWaMkopo;
    /**
     * tarehe is free text that is never parsed as a date, and an unset item returns null here.
     */
    private String tarehe;

    public LoanRequestPreparationItem() {
    }

    public int getKiasiChaMkopo() {
        return kiasiChaMkopo;
    }

    public void setKiasiChaMkopo(int kiasiChaMkopo) {
        this.kiasiChaMkopo = kiasiChaMkopo;
    }

    public int getRiba() {
        return riba;
    }

    public void setRiba(int riba) {
        this.riba = riba;
    }

    public int getRejesho() {
        return rejesho;
    }

    public void setRejesho(int rejesho) {
        this.rejesho = rejesho;
    }

    public int getKiasiKililicholipwa() {
        return kiasiKililicholipwa;
    }

    public void setKiasiKililicholipwa(int kiasiKililicholipwa) {
        this.kiasiKililicholipwa = kiasiKililicholipwa;
    }

    public int getKiasiKilichobaki() {
        return kiasiKilichobaki;
    }

    public void setKiasiKilichobaki(int kiasiKilichobaki) {
        this.kiasiKilichobaki = kiasiKilichobaki;
    }

    public String getMalezo() {
        return malezo;
    }

    public void setMalezo(String malezo) {
        this.malezo = malezo;
    }

    public int getMudaWaMkopo() {
        return mudaWaMkopo;
    }

    public void setMudaWaMkopo(int mudaWaMkopo) {
        this.mudaWaMkopo = mudaWaMkopo;
    }

    public String getTarehe() {
        return tarehe;
    }

    public void setTarehe(String tarehe) {
        this.tarehe = tarehe;
    }
}
