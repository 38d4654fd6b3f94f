package com.welvetra.io;

import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

/**
 * Lorsque nous souhaitons manipuler plus de deux informations permanentes dans un acticity, 
 * il est recommandé de les sauvergarder dans un objet partagé à l'ensemble de l'application. 
 * Dans ce cas on n'utilisera pas les shared préférences.
 *
 */
public class ReadWriteSettings {

	public ReadWriteSettings(){
		
	}
	
	/**
	 * permet d'écrire des données dans la mémoire intérieur du téléphone
	 * @param context Le context d'execution de l'application
	 * @param data Les données à écrire
	 * @param nom_fichier Le nom du fichier dans lequel on souhaite écrire les données
	 */
	public void WriteSettings(Context context, String data, String nom_fichier){
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;

		try {
			// Deleting first makes MODE_APPEND act as an overwrite, so the file holds only the
			// latest data.
			context.deleteFile(nom_fichier) ;
			fOut = context.openFileOutput(nom_fichier,Context.MODE_APPEND);
			// Encodes with the platform default charset; ReadSettings decodes with the default
			// too.
			osw = new OutputStreamWriter(fOut); 
			osw.write(data);
			osw.flush();
			// Toast needs a thread with a Looper, so call this from the UI thread.
			Toast.makeText(context, "Paramètres enregistrés avec succés",
					Toast.LENGTH_SHORT).show();
		} 
		catch (Exception e) {e.printStackTrace();} 
		finally{
			try{
				if (osw != null) {
					// Closing osw also closes fOut, so the second close has nothing left to do.
					osw.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			}catch (IOException e){ e.printStackTrace(); }
		}
	}

	/**
	 * permet de lire des données dans la mémoire intérieur du téléphone
	 * @param context Le context d'execution de l'application
	 * @param nom_fichier Le nom du fichier à lire
	 */
	public String ReadSettings(Context context, String nom_fichier){
		// A missing file is only logged, so the method returns an empty string and never null.
		InputStream inputStream = null;
		try{
			inputStream = context.openFileInput(nom_fichier);
		} catch(FileNotFoundException e) {e.printStackTrace(); }

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		int i;
		try {
			if ( inputStream != null ) {
				i = inputStream.read();
				while ( i != -1){
					byteArrayOutputStream.write(i);
					i = inputStream.read();
				}       
				inputStream.close();
			}       
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArrayOutputStream.toString();  
	}
}
