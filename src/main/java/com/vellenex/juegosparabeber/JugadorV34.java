/*
 * Holds a player profile: name, sex, avatar, per-game points, challenge and slot-machine totals,
 * and counters. Profiles are stored as Gson JSON in the "PlayersV34" preferences, one entry per
 * playerID. New IDs come from a counter in the "IDs" preferences and are zero-padded to ten
 * digits, so sorting the keys in loadPlayers returns players in creation order. A second
 * constructor builds temporary players for a quick game that share one fixed ID.
 */
package com.vellenex.juegosparabeber;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public class JugadorV34 implements Comparable<JugadorV34>{
    /**
     * The serialized names fix the JSON keys, so stored profiles still load if the Java fields are
     * renamed.
     */
    @SerializedName("playerID")
    private final String playerID;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("sexo")
    private char sexo = 'X';



    /**
     * Points of the current game; addPoints raises it, subPoints lowers it and setPuntosACero
     * clears it.
     */
    @SerializedName("puntos")
    private Integer puntos;
    @SerializedName("puntosRetos")
    private int puntosRetos = 0;
    @SerializedName("puntosTragaperras")
    private int puntosTragaperras = 0;

    /**
     * Sorts by points in ascending order, the opposite of compareTo. With 3 and 5 points this
     * returns -2, so the 3-point player comes first.
     */
    public static final Comparator<JugadorV34> JUGADORES_POR_PUNTOS = new Comparator<JugadorV34>() {
        @Override
        public int compare(JugadorV34 lhs, JugadorV34 rhs) {
            return comparePuntos(lhs, rhs);
        }
        public int comparePuntos(JugadorV34 lhs, JugadorV34 rhs) {
            return lhs.getPuntosInt() - rhs.getPuntosInt();
        }
    };

    @SerializedName("positionAvatar")
    private int positionAvatar;
    @SerializedName("turnos")
    private int turnos;
    @SerializedName("indiceApuestas")
    private int indiceApuestas = -1;
    @SerializedName("retosRechazados")
    private int retosRechazados = 0;
    @SerializedName("isReadyToPlay")
    private boolean isReadyToPlay;
    @SerializedName("retosAceptados")
    private int retosAceptados = 0;

    /**
     * Read and written as the team by getTeam and setTeam: profiles start on 1, quick-game players
     * on 0.
     */
    @SerializedName("indice01")
    private int indice01 = 1;
    @SerializedName("indice02")
    private int indice02 = 0;
    @SerializedName("indice03")
    private int indice03 = 0;
    @SerializedName("indice04")
    private int indice04 = 0;



    //generate new profile
    public JugadorV34(Context con, int positionAvatar, String nombre, char sexo) {
        isReadyToPlay = true;
        this.positionAvatar = positionAvatar;
        this.nombre = nombre;
        this.sexo = sexo;

        // Each call uses up one ID from the shared counter, even if the profile is never saved.
        this.playerID = generateNewID(con);

        puntosRetos = 0;
        puntosTragaperras = 0;

        puntos = 0;
        turnos = 0;
        indiceApuestas = -1;
        retosRechazados = 0;
        indice01 = 1;
        indice02 = 0;
    }

    public void setTurnosACero() {
        this.turnos = 0;
    }

    private String generateNewID(Context con) {
        String s = "";

        SharedPreferences prefs = con.getSharedPreferences("IDs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Reads the counter, stores counter+1 with a synchronous commit, and formats the old
        // value: a counter of 42 gives "0000000042" and leaves 43 for the next profile.
        int idCounter = prefs.getInt("ID", 0);
        editor.putInt("ID", (idCounter+1));
        editor.commit();
        s = String.format(Locale.getDefault(), "%010d", idCounter);

        return s;
    }



    //temporary players -> partida rápida
    public JugadorV34(String nombre, int positionAvatar) {
        // Every quick-game player gets this same ID, and isReadyToPlay stays false.
        playerID = "Partida rapida";

        this.nombre = nombre;
        this.positionAvatar = positionAvatar;

        puntos = 0;
        turnos = 0;
        indiceApuestas = -1;
        indice01 = 0;
        indice02 = 0;
    }

    public String getPuntos() {
        return String.valueOf(puntos);
    }


    public void setSexo(char sexo) {
        this.sexo = sexo;
    }

    public int getTurnos() {
        return turnos;
    }

    public void setPuntosACero() {
        puntos = 0;
    }

    public void setPositionAvatar(int position) {
        positionAvatar = position;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getPuntosInt() {
        return puntos;
    }

    public String getNombre() {
        return nombre;
    }

    public int getAvatarID() {
        // The avatar position is used as an index into AppUtils.challengeImages, so it must be a
        // valid index of that array.
        return AppUtils.challengeImages[getPositionAvatar()];
    }

    public void addTurno() {
        turnos++;
    }

    //add points of current game
    public void addPoints(int points) {
        // Points won count both for the current game and for the challenge total.
        puntos = puntos + points;
        puntosRetos = puntosRetos + points;
    }

    //sub points of current game
    public void subPoints(int points) {
        // Lowers only the current game's points and never below zero: 2 points minus 5 gives 0.
        // The challenge total is not reduced.
        if (puntos < points) {
            puntos = 0;
        } else {
            puntos = puntos - points;
        }
    }

    @Override
    public int compareTo(JugadorV34 another) {
        // Sorts by points in descending order: with 5 and 3 points, the 5-point player returns -1
        // and comes first.
        if (this.puntos > another.puntos) {
            return -1;
        } else if (this.puntos < another.puntos) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The same descending order, based on slot-machine points instead.
     */
    public int compareToTragaperras(JugadorV34 another) {
        if (this.puntosTragaperras > another.puntosTragaperras) {
            return -1;
        } else if (this.puntosTragaperras < another.puntosTragaperras) {
            return 1;
        } else {
            return 0;
        }
    }


    //setters y getters



    public String getPlayerID() {
        return playerID;
    }



    public char getSexo() {
        return sexo;
    }

    public int getPuntosRetos() {
        return puntosRetos;
    }

    public int getPuntosTragaperras() {
        return puntosTragaperras;
    }

    public String getPuntosRetosString(){
        return String.valueOf(puntosRetos);
    }

    public String getPuntosTragaperrasString(){
        return String.valueOf(puntosTragaperras);
    }

    public int getPuntosSumaTotal(){
        return puntosRetos+puntosTragaperras;
    }

    public String getPuntosSumaTotalString(){
        int puntosTotal = puntosRetos+puntosTragaperras;
        return String.valueOf(puntosTotal);
    }


    public void sumarPuntosRetos(int puntos){
        puntosRetos += puntos;
    }

    public void sumarPuntoTragaperras(Context con){
        puntosTragaperras++;
        // Every slot-machine point is saved at once, replacing the stored entry under this
        // player's ID.
        saveJugador(con, this);
    }



    public int getPositionAvatar() {
        return positionAvatar;
    }



    public int getIndiceApuestas() {
        return indiceApuestas;
    }

    public int getRetosRechazados() {
        return retosRechazados;
    }

    public int getRetosAceptados() {
        return retosAceptados;
    }

    public void sumarRetosAceptados() {
        retosAceptados++;
    }

    public void sumarRetosRechazados() {
        retosRechazados++;
    }

    public int getRetosNetos() {
        // Accepted minus rejected, so the result is negative when more challenges were rejected.
        int retosNetos = retosAceptados-retosRechazados;
        return retosNetos;
    }


    //SharedPrefs managment
    public static void saveJugador(Context con, JugadorV34 jugador) {
        SharedPreferences prefs = con.getSharedPreferences("PlayersV34", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        //serialize user
        Gson gson = new Gson();
        String json = gson.toJson(jugador);
        // The player ID is the preference key, so saving again overwrites the earlier profile.
        editor.putString(jugador.getPlayerID(), json);
        editor.commit();
    }

    public static JugadorV34 loadJugador(Context con, String playerId) {
        SharedPreferences prefs = con.getSharedPreferences("PlayersV34", Context.MODE_PRIVATE);

        Gson gson = new Gson();
        // A missing key gives an empty string, for which Gson returns null, so callers can receive
        // null.
        String json = prefs.getString(playerId, "");
        JugadorV34 playerLoaded = gson.fromJson(json, JugadorV34.class);
        return playerLoaded;
    }

    public static ArrayList<JugadorV34> loadPlayers(Context con) {
        ArrayList<JugadorV34> players = new ArrayList<>();
        SharedPreferences prefs = con.getSharedPreferences("PlayersV34", Context.MODE_PRIVATE);
        // Every entry in this preferences file is treated as one player's JSON.
        Map<String, ?> playerKeys = prefs.getAll();
        ArrayList<String> keys = new ArrayList<>(playerKeys.keySet());
        // Ten-digit zero-padded IDs sort as text in the same order as their numbers.
        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            JugadorV34 player = loadJugador(con, keys.get(i));
            players.add(player);
        }
        return players;
    }

    public static ArrayList<JugadorV34> loadPlayersReady(Context con) {
        ArrayList<JugadorV34> players = new ArrayList<>();
        ArrayList<JugadorV34> playersTotal = loadPlayers(con);

        for (int i = 0; i < playersTotal.size(); i++) {
            JugadorV34 j = playersTotal.get(i);
            // Keeps only profiles marked ready to play, in the same ID order.
            if (j.isReadyToPlay) {
                players.add(j);
            }
        }
        return players;
    }

    public static void borrarJugador(Context con, JugadorV34 player) {
        String key = player.getPlayerID();
        SharedPreferences prefs = con.getSharedPreferences("PlayersV34", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public boolean isReadyToPlay() {
        return isReadyToPlay;
    }

    public void setReadyToPlay(boolean readyToPlay) {
        isReadyToPlay = readyToPlay;
    }

    public void setIndiceApuestas(int indiceApuestas) {
        this.indiceApuestas = indiceApuestas;
    }

    /**
     * Resets the betting index to -1 and the rejected challenge count to 0.
     */
    public void fixV34() {
        indiceApuestas = -1;
        retosRechazados = 0;
    }

    public int getTeam() {
        return indice01;
    }

    public void setTeam(int team) {
        indice01 = team;
    }
}
