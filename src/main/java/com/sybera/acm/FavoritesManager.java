/*
 * Keeps favorite AdminEntity objects in a static container that is persisted with Java
 * serialization to a private app file. getFavorites always rereads the file, while addToFavorites
 * loads it only if nothing is loaded yet. isFavorite checks only the in-memory copy, so it returns
 * false until something has loaded the file. Each change rewrites the whole file.
 */
package com.sybera.acm;

import android.content.Context;

import com.sybera.acm.obj.AdminEntity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavoritesManager {
    private static FavoritesContainer mFavoritesContainer;

    /**
     * Replaces the cached container with whatever is stored on disk on every call.
     */
    public static List<AdminEntity> getFavorites(Context c) {
        desSerializeFavorites(c);
        return mFavoritesContainer.getFavorites();
    }

    public static void addToFavorites(Context c, AdminEntity adminEntity) throws IOException {
        if(mFavoritesContainer == null) {
            desSerializeFavorites(c);
        }
        // Duplicates are judged by AdminEntity.equals through contains, and the file is written
        // only when the list actually changes.
        if(!mFavoritesContainer.getFavorites().contains(adminEntity)) {
            mFavoritesContainer.getFavorites().add(adminEntity);
            serializeFavorites(c);
        }
    }

    public static void removeFromFavorites(Context c, AdminEntity adminEntity) throws IOException {
        if(mFavoritesContainer.getFavorites().contains(adminEntity)) {
            mFavoritesContainer.getFavorites().remove(adminEntity);
            serializeFavorites(c);
        }
    }

    /**
     * Toggles using the in-memory state, so a favorite that has not been loaded yet is treated as
     * absent and gets added.
     */
    public static void changeFavorite(Context c, AdminEntity adminEntity) throws IOException {
        if(isFavorite(adminEntity)) {
            removeFromFavorites(c, adminEntity);
        }else {
            addToFavorites(c, adminEntity);
        }
    }

    public static boolean isFavorite(AdminEntity adminEntity){
        return mFavoritesContainer != null && mFavoritesContainer.getFavorites().contains(adminEntity);
    }

    private static void serializeFavorites(Context c) throws IOException {
        if(mFavoritesContainer != null) {
            ObjectOutputStream out = new ObjectOutputStream(c.openFileOutput(FAVORITES_FILENAME, Context.MODE_PRIVATE));
            out.writeObject(mFavoritesContainer);
            out.close();
        }
    }

    /**
     * On the first run the file does not exist, and a read failure only prints the error. Any
     * container already loaded is then kept; if none is loaded, an empty one is created.
     */
    private static void desSerializeFavorites(Context c) {
        try (ObjectInputStream in = new ObjectInputStream(c.openFileInput(FAVORITES_FILENAME))) {
            mFavoritesContainer = (FavoritesContainer) in.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(mFavoritesContainer == null){
            mFavoritesContainer = new FavoritesContainer();
        }

    }

    private static class FavoritesContainer implements Serializable{

        /**
         * A fixed serialVersionUID keeps previously saved files readable while the class stays
         * compatible.
         */
        private static final long serialVersionUID = 2964863329132399030L;

        private ArrayList<AdminEntity> mFavorites;

        private ArrayList<AdminEntity> getFavorites() {
            // Deserialized or new containers may have no list, so the list is created on first
            // access.
            if(mFavorites == null) {
                mFavorites = new ArrayList<>();
            }
            return mFavorites;
        }

    }

    private static final String FAVORITES_FILENAME = "com.sybera.acm.FAVORITES_FILENAME";

}
