/*
 * Tells which symbol changed, in which workspace and repository.
 */
package se.pelrabex.extensions.store.event;

import java.util.EventObject;

import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.store.MTWorkspace;

/**
 * The symbol is the event source, so getSymbol casts getSource back to MTSymbol.
 */
public class SymbolChangeEvent extends EventObject
{
	/**
	 * Transient because EventObject is Serializable: workspace and repository are not written if
	 * the event is serialized.
	 */
	private final transient MTWorkspace workspace;
	private final transient MTRepository repository;

	public SymbolChangeEvent(MTSymbol symbol, MTWorkspace workspace, MTRepository repository)
	{
		// EventObject rejects a null source with IllegalArgumentException, so a null symbol fails
		// here.
		super(symbol);
		this.workspace = workspace;
		this.repository = repository;
	}

	public MTSymbol getSymbol()
	{
		return (MTSymbol) getSource();
	}

	public MTWorkspace getWorkspace()
	{
		return workspace;
	}

	public MTRepository getRepository()
	{
		return repository;
	}
}
