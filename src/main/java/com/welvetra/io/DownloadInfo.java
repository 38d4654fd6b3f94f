/*
 * Reads a whole text source into a string at construction and hands it to a JSonParser on request.
 * A separate method fetches a geocoding reply in the same way. Both go through read, which drains
 * the stream and closes it.
 */
package com.welvetra.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Récupère les données de l'application : mode 0, la source est une URL que l'on télécharge ;
 * mode 1, c'est le nom d'un fichier embarqué dans les assets. La lecture se fait tout de suite,
 * les appelants tournent déjà hors du thread de l'interface. Une source illisible lève une
 * exception non vérifiée.
 */
public class DownloadInfo {

	private Context context;
	private String data;

	/**
	 * Leaves context and data null, so only convertAddressToJson is usable; getJSonParser would
	 * pass both nulls on.
	 */
	public DownloadInfo(){

	}

	public DownloadInfo(String source, Context context, int mode){
		this.context = context;
		try {
			// Any mode other than 0 reads from the assets.
			if (mode == 0) {
				data = read(new URL(source).openStream());
			} else {
				data = read(context.getAssets().open(source));
			}
		} catch (IOException e) {
			// Wrapping keeps the checked exception out of the signature; a caller that wants a
			// fallback must catch RuntimeException.
			throw new RuntimeException(e);
		}
	}

	public JSonParser getJSonParser(){
		return new JSonParser(context, data);
	}

	/**
	 * Retourne la réponse JSON du géocodage d'une adresse
	 * @param url La requête de géocodage
	 */
	public String convertAddressToJson(String url){
		try {
			return read(new URL(url).openStream());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two reads is not broken.
			return out.toString("UTF-8");
		} finally {
			// Closing in finally releases the connection or asset even when a read fails.
			in.close();
		}
	}
}
