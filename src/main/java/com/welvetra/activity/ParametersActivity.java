/*
 * Lets the user choose the default city whose stations the app loads, and shows a help dialog. The
 * spinner lists the cities after a placeholder entry; selecting one does nothing by itself, and
 * the choice is read when the save button is pressed. save asks for confirmation while the
 * placeholder is still selected, then sauvegarde updates the default city in Exchange and writes
 * it to a settings file.
 */
package com.welvetra.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welvetra.exchange.Exchange;
import com.welvetra.project.R;

public class ParametersActivity extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Static, so it outlives a single fragment instance; it is detached from its old parent before
	 * a new one is inflated.
	 */
	private static View view;

	private Spinner spin;

	/**
	 * Index 0 is a placeholder that save treats as no city chosen; the other names are stored as
	 * given.
	 */
	private static final String[] villes = { "-Choisir une ville-", "Amiens",
			"Besancon", "Bruxelles-Capitale", "Cergy-Pontoise", "Creteil",
			"Goteborg", "Ljubljana", "Luxembourg", "Lyon", "Marseille",
			"Mulhouse", "Namur", "Nancy", "Nantes", "Paris", "Rouen",
			"Santander", "Seville", "Stockholm", "Toulouse", "Toyama",
			"Valence" };

	public static final ParametersActivity newInstance() {

		ParametersActivity f = new ParametersActivity();

		Bundle bundle = new Bundle();
		bundle.putString("cle", "PARAMETRES");
		f.setArguments(bundle);
		return f;
	}

	// Lorsqu'on quit on enleve le clavier
	@Override
	public void onPause() {
		super.onPause();

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard from this fragment's window on leaving.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		// Any exception is swallowed and the view is returned as far as it got, possibly without
		// listeners or adapter.
		try {
			view = inflater.inflate(R.layout.parameters, container, false);
			view.findViewById(R.id.btnhelp).setOnClickListener(this);
			view.findViewById(R.id.save).setOnClickListener(this);
			spin = (Spinner) view.findViewById(R.id.listes_villes);
			spin.setOnItemSelectedListener(this);
			ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity()
					.getBaseContext(), android.R.layout.simple_spinner_item,
					villes);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin.setAdapter(aa);

		} catch (Exception e) {
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * The selection is read in save, so nothing happens here.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id to the two buttons wired in onCreateView.
		switch (v.getId()) {
		case R.id.save:
			save();
			break;
		case R.id.btnhelp: {
			showHelp();
			break;
		}
		}
	}

	/**
	 * Fonction qui permet de sauvegarder les parametres entrés par l'utilisateur
	 */
	private void save() {
		int probleme = 0;
		try {
			String pb = "";
			final String villeSelectionnee = spin.getSelectedItem().toString();
			// The placeholder needs confirmation: OK still saves, and sauvegarde turns it into
			// Paris, while Cancel saves nothing.
			if (villeSelectionnee.equals("-Choisir une ville-")) {
				probleme = 1;
				pb = "Le champ ville n'a pas été renseigné "
						+ "\nPar défaut :\n"
						+ " - Les stations de la ville de Paris seront chargés au démarrage de l'application";
			} else if (!villeSelectionnee.equals("-Choisir une ville-")) {
				probleme = 0; // pas de probleme
			}
			if (probleme == 1) {
				pb += "\n \n Etes-vous sur de vouloir sauvegarder ?";
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(pb)
						.setTitle("Alerte")
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// villeSelectionnee is final so this listener can read it
										// after save has returned.
										sauvegarde(villeSelectionnee);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				// pas d'erreur on fait la sauvegarde
				sauvegarde(villeSelectionnee);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/** fonction qui fait la sauvegarde */
	private void sauvegarde(String ville) {
		try {
			// Mapping the placeholder to Paris means the stored value is a city name from the
			// list.
			if (ville.equals("-Choisir une ville-")) {
				ville = "Paris";
			}

			// The modification flag and the default city change only when the city differs; the
			// file is written every time, so saving Lyon twice writes the file twice but sets the
			// flag on the first save alone.
			if (!ville.equals(Exchange.getVilles_defaut())) {

				// la modification a eu lieu
				Exchange.setModification(1);
				// on change la ville par defaut
				Exchange.setVilles_defaut(ville);
			}
			Exchange.getRws().WriteSettings(getActivity().getBaseContext(),
					ville, "villes.dat");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} // private void sauvegarde(String villeSelectionnee)

	/** Fonction qui affiche l'aide */
	private void showHelp() {
		try {
			// A fixed help text in a dialog whose OK button just closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Choisir une ville par défaut permet de lancer l'application"
					+ " plus rapidement en ne chargeant que les stations dont vous avez l'utilité.\n"
					+ "\nNuméros utiles : "
					+ "\nCristolib : 01 30 79 49 94"
					+ "\nLe vélo : 0800 801 225"
					+ "\nVélocité : 01 30 79 28 88"
					+ "\nCy'clic : 0800 087 800"
					+ "\nVillo : 078 05 11 10"
					+ "\nVelo2 : 01 30 79 70 00"
					+ "\nVélo'V : 0 800 08 35 68"
					+ "\nTusbic : 902 053 023"
					+ "\nVelib : 01 30 79 79 30"
					+ "\nVéloCité : 01 30 79 28 88")
					.setTitle("Aide")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// on ne fait rien juste quitter la boite de
									// dialog
								}
							});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
