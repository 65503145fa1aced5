/*
 * Lists the import categories as enum constants; NIGUNO takes ordinal zero.
 */
package telbelix.imp;

public enum TipoImportacion {
    NIGUNO,
    CUENTAS,
    COMPRAS,
    VENTAS,
    BANCOS,
    PROVEEDORES,
    CLIENTES,
}
