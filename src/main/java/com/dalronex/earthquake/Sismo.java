/*
 * Plain in-memory earthquake record that DatabaseHelper turns into table columns. It holds event
 * id, place, city, coordinates, magnitude, depth, date and country. Callers either fill every
 * field through the full constructor or start from the empty constructor and use setters. Latitude
 * and longitude have no setters, so only the full constructor can give them values.
 */
package com.dalronex.earthquake;

import java.util.Date;

public class Sismo {

    /**
     * Neither constructor takes an id, so it stays 0, and no getter or setter exposes it.
     */
    private int id;
    private String event;
    private String lugar;
    private String ciudad;
    private double lat;
    private double lng;
    private double magnitud;
    private double profundidad;
    /**
     * Left null by the no-arg constructor; it must be set before insertSismo or updateSismo, which
     * call getTime on it.
     */
    private Date fecha;
    private String pais;

    /**
     * Starts with empty strings, zero numbers and a null date, so string getters never return null
     * until a setter passes one.
     */
    public Sismo(){
        id = 0;
        event = "";
        lugar = "";
        ciudad = "";
        lat = 0.0;
        lng = 0.0;
        magnitud = 0.0;
        profundidad = 0.0;
        fecha = null;
        pais = "";
    }



    /**
     * Only place lat and lng are assigned; id keeps Java's default 0.
     */
    public Sismo(String newEvent, String newLugar, String newCiudad, double newLat,
                 double newLng , double newMagnitud, double newProfundidad, Date newFecha, String newPais){
        this.event = newEvent;
        this.lugar = newLugar;
        this.ciudad = newCiudad;
        this.lat = newLat;
        this.lng = newLng;
        this.magnitud = newMagnitud;
        this.profundidad = newProfundidad;
        this.fecha = newFecha;
        this.pais = newPais;
    }

    public String getEvent() {
        return event;
    }

    public String getLugar() {
        return lugar;
    }

    public String getCiudad() {
        return ciudad;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getMagnitud() {
        return magnitud;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setMagnitud(double magnitud) {
        this.magnitud = magnitud;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
    }

    public double getProfundidad() {
        return profundidad;
    }

    public void setProfundidad(double profundidad) {
        this.profundidad = profundidad;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }
}
