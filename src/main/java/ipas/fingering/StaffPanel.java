package ipas.fingering;

import app.audio.ConfigOverride;
import app.audio.KeySignatures;
import app.midi.ScaleMapper;
import ipas.notation.Staff;
import ipas.notation.SymbolTable;

///////////////////////////////////////////////////////////////////////////////
//
// StaffPanel
//
// Shows the note of a fingering on a staff in the instrument's clef

public class StaffPanel extends Staff
{
	private SymbolTable symbols;
	private ScaleMapper positions = new ScaleMapper();

	public StaffPanel(int staffMiddleY, int spacing, String basePath)
	{
		super(staffMiddleY, spacing);
		symbols = new SymbolTable(basePath);
		setFont(symbols.getFont());
	}

	public void showFigurine(Note note)
	{
		clearSymbols();
		if (note == null)
			return;
		ConfigOverride instrument = note.getInstrument() == null
				? ConfigOverride.getDefault() : note.getInstrument();
		positions.applySettings(instrument);
		positions.configure(0, getSpacing() / 2);
		addSymbol(symbols.createSymbol(this, instrument.getClef().toLowerCase() + " clef", 5, 0));
		addSymbol(symbols.createLedgerSymbol(this, "whole note", 50,
				positions.rangeFor(KeySignatures.DEFAULT, note.getNumber())));
	}
}
