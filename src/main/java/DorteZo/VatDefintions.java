package DorteZo;

public class VatDefintions {}
