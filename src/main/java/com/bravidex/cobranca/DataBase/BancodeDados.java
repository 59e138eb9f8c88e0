/*
 * Creates and migrates the app's local SQLite database through SQLiteOpenHelper. The platform
 * calls onCreate once for a device with no database, which builds every table at the current
 * schema and inserts one configuracoes row of defaults. It calls onUpgrade instead when the stored
 * version is lower than the one given to the constructor. A fresh install never runs onUpgrade and
 * an old database never runs onCreate, so a table or column added in one path must also be added
 * in the other. Neither callback runs in the constructor; both wait for the first
 * getWritableDatabase or getReadableDatabase call.
 */
package com.bravidex.cobranca.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * Holds no state of its own. The SQLiteOpenHelper base keeps the opened database and hands the
 * same instance back on later get calls until close.
 */
public class BancodeDados extends SQLiteOpenHelper {

	/**
	 * The context locates the app's private database directory. The name has no extension, so the
	 * file there is called exactly COBRANCA.
	 */
	public BancodeDados(Context context) {

		// Version 14 is the schema number stored in the database file. Raising it makes
		// SQLiteOpenHelper call onUpgrade on the next open, passing the stored number as
		// oldVersion. A null factory gives the default cursor.
		super(context, "COBRANCA", null,  14);

		}

		/**
		 * The helper runs this inside a transaction. If any CREATE or the closing insert throws,
		 * the whole method rolls back and no version is stored, so the next open calls onCreate
		 * again on an empty database.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

		// Every table uses an id INTEGER PRIMARY KEY AUTOINCREMENT column as its row key, so ids
		// only grow and are not reused after deletes. Keys such as bairroid or clienteid are plain
		// text columns with no UNIQUE or FOREIGN KEY constraint, so duplicates and rows naming an
		// absent record are both accepted.
		db.execSQL("CREATE TABLE bairros (" +
				" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"bairroid VARCHAR(5), " +
				"bairro   VARCHAR(100), " +
				"cidade   VARCHAR(100), " +
				"clientes VARCHAR(100) )");


		// SQLite ignores VARCHAR lengths. clienteid is VARCHAR(8) here but VARCHAR(5) or
		// VARCHAR(100) elsewhere, and all of them hold text of any length with TEXT affinity, so
		// rows match across tables only on identical strings. Expira and Saldo are the only
		// columns here with defaults: an insert that omits them stores 'NAO' and 0, while any
		// other omitted column is NULL. DATE columns such as datacad get NUMERIC affinity, so a
		// date string stored there stays text unless it reads as a number.
		db.execSQL("CREATE TABLE clientes (" +
				" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"clienteid    VARCHAR(8), " +
				"cliente      VARCHAR(255), " +
				"grupo        VARCHAR(3), " +
				"matricula    VARCHAR(10), " +
				"endereco     VARCHAR(255), " +
				"endcob       VARCHAR(255), " +
				"bairro       VARCHAR(100), " +
				"cidade       VARCHAR(100), " +
				"cobradorid   VARCHAR(5), " +
				"idade        VARCHAR(255), " +
				"datacad      DATE, " +
				"txqtaberto   VARCHAR(10), " +
				"txvraberto   DOUBLE, " +
				"situacao     VARCHAR(100), " +
				"receberdia   INTEGER, " +
				"dtultpgto    DATE, " +
				"telefone     VARCHAR(100), " +
				"vendedor     VARCHAR(100), " +
				"latitude     VARCHAR(255), " +
				"longitude    VARCHAR(255), " +
				"situacaocob        VARCHAR(255), " +
				"perfil             VARCHAR(255), " +
				"rotaid             VARCHAR(255), " +
				"rotasequencia      INTEGER, " +
				"distancia          DOUBLE, " +
				"planoid            VARCHAR(255), " +
				"diaremarcahora     INTEGER, " +
				"horaremarca        VARCHAR(255), " +
				"confirmarfone      VARCHAR(255), " +
				"periodocobranca    VARCHAR(255), " +
				"horacobranca       VARCHAR(255), " +
				"ultimopgto         VARCHAR(255), " +
				"prioridade         INTEGER, " +
				"atualizarend       VARCHAR(255), " +
				"inscricao          INTEGER, " +
				"remarcado          VARCHAR(5), " +
				"novo               VARCHAR(5), " +
				"nomeplano          VARCHAR(200), " +
				"datacadstring      VARCHAR(200), " +
				"ValorPlano         DOUBLE, " +
				"MesGerado          INTEGER, " +
				"AnoGerado          INTEGER, " +
				"DiaVencimento      INTEGER, " +
				"ContratoAtendido   VARCHAR(5), " +
				"Alertas            VARCHAR(10000), " +
				"ImagemCadastro     VARCHAR(200), " +
				"CentroCusto        VARCHAR(10), " +
				"CPF                VARCHAR(10), " +
				"DataHoraRegistro   VARCHAR(20), " +
				"Expira             VARCHAR(20) DEFAULT 'NAO', " +
				"Saldo              DOUBLE DEFAULT 0 )");


		// latitude and longitude are TEXT, as in clientes. A comparison against a numeric literal
		// therefore compares as text unless the column is cast.
		db.execSQL("CREATE TABLE gpscliente (" +
						" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"clienteid    VARCHAR(5), " +
						"latitude    VARCHAR(255), " +
						"longitude     VARCHAR(255), " +
						"tipo     VARCHAR(255), " +
						"situacao     VARCHAR(255) )");

		// clienteid is not unique, so one client can have several rows here, one per telefone
		// value.
		db.execSQL("CREATE TABLE telefonecliente (" +
				" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"clienteid    VARCHAR(5), " +
				"telefone     VARCHAR(255) )");

			// PeriodoAcerto defaults to 'MENSAL'. The version-12 upgrade adds the column with the
			// same default, so fresh and upgraded databases both read 'MENSAL' for rows that never
			// set it. The declared lengths differ, but SQLite ignores them.
			db.execSQL("CREATE TABLE cobrador (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"cobradorid VARCHAR(5), " +
					"cobrador  VARCHAR(100), " +
					"telefone  VARCHAR(100), " +
					"tipoacerto  VARCHAR(100), " +
					"valoracerto  DOUBLE, " +
					"latitude     VARCHAR(255), " +
					"longitude    VARCHAR(255), " +
					"percentnaovisitados    INTEGER, " +
					"PeriodoAcerto    VARCHAR(255)  DEFAULT 'MENSAL', " +
					"FilialId       VARCHAR(10) )");

			// Money columns are DOUBLE, which SQLite stores as REAL floating point, so a SUM over
			// valor can show binary rounding, for example 0.1 + 0.2 giving 0.30000000000000004.
			// mes and ano are separate INTEGER columns, while vencimento and DataAgendada are
			// text.
			db.execSQL("CREATE TABLE titulos (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"tituloid       VARCHAR(10), " +
					"clienteid      VARCHAR(100), " +
					"cobradorid     VARCHAR(100), " +
					"descricaomes   VARCHAR(100), " +
					"valor          DOUBLE, " +
					"situacao       VARCHAR(100), " +
					"mes            INTEGER, " +
					"ano            INTEGER, " +
					"grupo          VARCHAR(100), " +
					"matriculaId    VARCHAR(100), " +
					"tipo           VARCHAR(100), " +
					"valorcomissao  DOUBLE, " +
					"tiporecebimento  VARCHAR(100), " +
					"caixaid  VARCHAR(100), " +
					"valoradicional  DOUBLE, " +
					"vencimento  VARCHAR(100), " +
					"valororiginal  DOUBLE, " +
					"Referencia  VARCHAR(100), " +
					"Filial  VARCHAR(100), " +
					"NrParcela  VARCHAR(100), " +
					"TipoCobranca  VARCHAR(100), " +
					"ValorMulta  DOUBLE, " +
					"ValorJuros  DOUBLE, " +
					"ValorDesconto  DOUBLE, " +
					"Observacoes  VARCHAR(10000), " +
					"DataAgendada  VARCHAR(15) )");

			// SQLite matches column names without regard to case, so Referencia and referencia
			// name the same column in queries. Among these columns, only NrParcela, FormaPagamento
			// and FormaPagamentoParcelas are also added by an upgrade block.
			db.execSQL("CREATE TABLE titulosrec (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"tituloid       VARCHAR(10), " +
					"clienteid      VARCHAR(100), " +
					"cobradorid     VARCHAR(100), " +
					"mes            INTEGER, " +
					"ano            INTEGER, " +
					"valor          DOUBLE, " +
					"datarec        DATE, " +
					"horarec        DATE, " +
					"latitude       VARCHAR(255), " +
					"longitude      VARCHAR(255), " +
					"grupo          VARCHAR(255), " +
					"matriculaid    VARCHAR(255), " +
					"tipo           VARCHAR(100), " +
					"datastring     VARCHAR(100), " +
					"descricaomes   VARCHAR(100), " +
					"valorcomissao  DOUBLE, " +
					"impresso  VARCHAR(100), " +
					"tiporecebimento  VARCHAR(100), " +
					"caixaid  VARCHAR(100), " +
					"valoradicional  DOUBLE, " +
					"vencimento  VARCHAR(100), " +
					"situacaoenvio  VARCHAR(100), " +
					"valororiginal  DOUBLE, " +
					"Referencia  VARCHAR(100)," +
					"Acertoid  VARCHAR(100), " +
					"Filial  VARCHAR(100), " +
					"NrParcela  VARCHAR(100), " +
					"FormaPagamento  VARCHAR(100), " +
					"FormaPagamentoParcelas VARCHAR(10), " +
					"FormaPagamentoBandeira VARCHAR(50), " +
					"FormaPagamentoNSU VARCHAR(50), " +
					"FormaPagamentoUD VARCHAR(50), " +
					"FormaPagamentoAdiquirenteCartao VARCHAR(5), " +
					"FormaPagamentoTxId  VARCHAR(5), " +
					"Retorno  VARCHAR(500), " +
					"ValorMulta  DOUBLE, " +
					"ValorJuros  DOUBLE, " +
					"ValorDesconto  DOUBLE )");

			// mesano and dtpgto are text, so ORDER BY on them sorts character by character rather
			// than by calendar order.
			db.execSQL("CREATE TABLE historicorec (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"clienteid      VARCHAR(100), " +
					"mesano            VARCHAR(100), " +
					"dtpgto            VARCHAR(100), " +
					"valor          DOUBLE )");

			// Repeats titulosrec's columns from tituloid through impresso, with the same names and
			// types, and has none of the columns that come after impresso there.
			db.execSQL("CREATE TABLE titulosrecarmazena (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"tituloid       VARCHAR(10), " +
					"clienteid      VARCHAR(100), " +
					"cobradorid     VARCHAR(100), " +
					"mes            INTEGER, " +
					"ano            INTEGER, " +
					"valor          DOUBLE, " +
					"datarec        DATE, " +
					"horarec        DATE, " +
					"latitude       VARCHAR(255), " +
					"longitude      VARCHAR(255), " +
					"grupo          VARCHAR(255), " +
					"matriculaid    VARCHAR(255), " +
					"tipo           VARCHAR(100), " +
					"datastring     VARCHAR(100), " +
					"descricaomes   VARCHAR(100), " +
					"valorcomissao  DOUBLE, " +
					"impresso  VARCHAR(100) )");

			// Receives exactly one row, inserted at the end of onCreate. Columns that insert
			// leaves out, such as empresa, cnpj or logomenu, start as NULL.
			db.execSQL("CREATE TABLE configuracoes (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"bairropadrao    VARCHAR(200), " +
					"situacaobairro  VARCHAR(100), " +
					"rotaid    VARCHAR(10), " +
					"clienteid    VARCHAR(10), " +
					"tituloid    VARCHAR(10), " +
					"nomerota    VARCHAR(100), " +
					"endimpressora    VARCHAR(200), " +
					"empresa        VARCHAR(200), " +
					"cnpj           VARCHAR(200), " +
					"endereco       VARCHAR(200), " +
					"telefone       VARCHAR(200), " +
					"reciboimpresso VARCHAR(200), " +
					"slogam       VARCHAR(200), " +
					"numeradortx       INTEGER, " +
					"travabairro       VARCHAR(3), " +
					"imprimeidade       VARCHAR(3), " +
					"imprimecarencia       VARCHAR(3), " +
					"caminhosd       VARCHAR(200), " +
					"ipftp       VARCHAR(200), " +
					"porta       VARCHAR(200), " +
					"usuario       VARCHAR(200), " +
					"senha       VARCHAR(200), " +
					"diaabertura       INTEGER, " +
					"falanome        VARCHAR(200), " +
					"qtdregistros       INTEGER, " +
					"smsreceber       VARCHAR(200), " +
					"nrligacao       VARCHAR(200), " +
					"saidacarencia       VARCHAR(200), " +
					"senhaabertura       VARCHAR(200), " +
					"rotaporgps       VARCHAR(200), " +
					"versaodb       VARCHAR(200), " +
					"pesquisanome       VARCHAR(200), " +
					"cidadepadrao       VARCHAR(200), " +
					"naoreceberfaltando       VARCHAR(200), " +
					"empresaid       VARCHAR(200), " +
					"ipsql       VARCHAR(200), " +
					"portasql       VARCHAR(200), " +
					"nomedbsql       VARCHAR(200), " +
					"usuariosql       VARCHAR(200), " +
					"senhasql       VARCHAR(200), " +
					"tipodeconexao       VARCHAR(200), " +
					"logoimpressao       VARCHAR(200), " +
					"logomenu       VARCHAR(200), " +
					"recibodigital       VARCHAR(200), " +
					"ipsqlexterno       VARCHAR(200), " +
					"SSIDwifi       VARCHAR(200), " +
					"senhaconfig       VARCHAR(200) )");

			// rotaid is text here and in clientes, so the two compare as strings.
			db.execSQL("CREATE TABLE rotas (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"rotaid    VARCHAR(10), " +
					"rota      VARCHAR(200) )");

			// data and hora are DATE, which gives them NUMERIC affinity, and sit beside the text
			// column datastring. Distancia is REAL.
			db.execSQL("CREATE TABLE visita (" +
					" id             INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"clienteid      VARCHAR(10), " +
					"data           DATE, " +
					"hora           DATE, " +
					"tipo           VARCHAR(200), " +
					"cobradorid     VARCHAR(200), " +
					"diaremarca     VARCHAR(200), " +
					"local          VARCHAR(50), " +
					"latitude       VARCHAR(200), " +
					"longitude      VARCHAR(200), " +
					"datastring     VARCHAR(200), " +
					"caixaid        VARCHAR(100), " +
					"tempo          VARCHAR(100), " +
					"situacaoenvio  VARCHAR(100), " +
					"diavisita      VARCHAR(100), " +
					"DataRetorno    VARCHAR(100), " +
					"Distancia      DOUBLE, " +
					"Motivo         VARCHAR(200) )");

			// tituloid is declared VARCHAR(200) here and VARCHAR(10) in titulos. Both have TEXT
			// affinity and neither length is enforced.
			db.execSQL("CREATE TABLE creditodebito (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"clienteid    VARCHAR(10), " +
					"data      DATE, " +
					"hora      DATE, " +
					"tipo      VARCHAR(200), " +
					"cobradorid      VARCHAR(200), " +
					"valor      DOUBLE, " +
					"situacaoenvio      VARCHAR(200), " +
					"datastring      VARCHAR(200), " +
					"tituloid      VARCHAR(200) )");

			db.execSQL("CREATE TABLE aberturafechamento (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"cobradorid    VARCHAR(10), " +
					"dia      INTEGER, " +
					"data      DATE, " +
					"hora      DATE, " +
					"tipo      VARCHAR(200), " +
					"clientesabertura      INTEGER, " +
					"carenciaabertura      INTEGER, " +
					"clientesafechamento      INTEGER, " +
					"carenciaafechamento      INTEGER, " +
					"totalbairros      INTEGER )");

			db.execSQL("CREATE TABLE alteracoes (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"clienteid    VARCHAR(10), " +
					"tipo      VARCHAR(200), " +
					"alteracao      VARCHAR(200), " +
					"grupo      VARCHAR(200), " +
					"matricula      VARCHAR(200), " +
					"situacaoenvio      VARCHAR(200) )");

			db.execSQL("CREATE TABLE usuarios (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"usuarioid      VARCHAR(10), " +
					"usuario        VARCHAR(200), " +
					"senha          VARCHAR(200), " +
					"permissao      VARCHAR(200) )");

			// Type names are case-insensitive in SQLite, so nascimento Date gets the same NUMERIC
			// affinity as the DATE columns elsewhere.
			db.execSQL("CREATE TABLE dependentes (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"clienteid      VARCHAR(10), " +
					"dependenteid     VARCHAR(200), " +
					"dependente     VARCHAR(200), " +
					"grau           VARCHAR(200), " +
					"Situacao       VARCHAR(200), " +
					"nascimento     Date )");

			db.execSQL("CREATE TABLE mensagem (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"mensagem      VARCHAR(200) )");

			// Tipo, Data and Hora are all text, so any ordering by Data or Hora is a string
			// ordering.
			db.execSQL("CREATE TABLE ligacaorecebida (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"numero      VARCHAR(200), " +
					"clienteid      VARCHAR(200), " +
					"Tipo      VARCHAR(200), " +
					"Data      VARCHAR(200), " +
					"Hora      VARCHAR(200), " +
					"Status      VARCHAR(200) )");

			db.execSQL("CREATE TABLE problemas (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"clienteid      VARCHAR(200), " +
					"cobradorid      VARCHAR(200), " +
					"data      DATE, " +
					"bandeira      VARCHAR(200), " +
					"tipo      VARCHAR(200) )");

			// periodocobranca and horacobranca have the same names as columns in clientes. Nothing
			// here keeps the two tables' values in step.
			db.execSQL("CREATE TABLE periodorecebimento (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"clienteid            VARCHAR(200), " +
					"periodocobranca      VARCHAR(200), " +
					"horacobranca         VARCHAR(200), " +
					"situacao         VARCHAR(200) )");

			db.execSQL("CREATE TABLE pedidocarteirinha (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"clienteid      VARCHAR(200), " +
					"cobradorid     VARCHAR(200), " +
					"tipo           VARCHAR(200), " +
					"portador       VARCHAR(200), " +
					"situacaoenvio       VARCHAR(200) )");

			// The version-11 upgrade builds this table with the same column list.
			db.execSQL("CREATE TABLE pedidocancelamento (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"clienteid      VARCHAR(200), " +
					"cobradorid     VARCHAR(200), " +
					"DataPedido     VARCHAR(200), " +
					"situacaoenvio       VARCHAR(200) )");

			db.execSQL("CREATE TABLE naocliente (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"cobradorid     VARCHAR(200), " +
					"latitude    VARCHAR(255), " +
					"longitude     VARCHAR(255) )");

			// Counters are INTEGER and the perc columns and money totals are REAL. All of them are
			// NULL until an insert supplies them, since none has a default.
			db.execSQL("CREATE TABLE caixacobranca (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"caixaid        VARCHAR(200), " +
					"situacao       VARCHAR(200), " +
					"cobradorid     VARCHAR(200), " +
					"dia            INTEGER, " +
					"mes            INTEGER, " +
					"ano            INTEGER, " +
					"datastring     VARCHAR(200), " +
					"data           DATE, " +
					"hora           DATE, " +
					"horastring     VARCHAR(200), " +
					"ValorExistenteNoCaixa  DOUBLE, " +
					"totalassociados        INTEGER, " +
					"associadosdodia        INTEGER, " +
					"remarcados             INTEGER, " +
					"remanescentes          INTEGER, " +
					"emcarencia             INTEGER, " +
					"novos                  INTEGER, " +
					"percdodia                  DOUBLE, " +
					"percremarcados             DOUBLE, " +
					"percremanescentes          DOUBLE, " +
					"percemcarencia             DOUBLE, " +
					"percnovos                  DOUBLE, " +
					"QuantAssociadosRecebidoNoDia   INTEGER, " +
					"PercAssociadosRecebidoDoDia    DOUBLE, " +
					"PercAssociadosRecebidoGeral    DOUBLE, " +
					"VisitasRealizadasNoDia         INTEGER, " +
					"PercVisitasRealizadasNoDia     DOUBLE, " +
					"ValorTotalRecebido                 DOUBLE, " +
					"QuantidadeMensalidadesRecebidas    INTEGER, " +
					"latitude    VARCHAR(255), " +
					"longitude   VARCHAR(255), " +
					"situacaoenvio   VARCHAR(255) )");

			db.execSQL("CREATE TABLE fotos (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"cobradorid     VARCHAR(200), " +
					"clienteid      VARCHAR(255), " +
					"situacao       VARCHAR(255) )");

			// Like telefonecliente, clienteid repeats freely. principal is text, and nothing here
			// stops several rows for one client from holding the same principal value.
			db.execSQL("CREATE TABLE telefonesporcliente (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"clienteid      VARCHAR(255), " +
					"telefone      VARCHAR(255), " +
					"proprietario      VARCHAR(255), " +
					"situacao       VARCHAR(255), " +
					"principal       VARCHAR(1) )");

			db.execSQL("CREATE TABLE remessaarquivo (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"cobradorid     VARCHAR(200), " +
					"datastring      VARCHAR(255), " +
					"quantidaderecebida     INTEGER, " +
					"valorrecebido          DOUBLE, " +
					"nomearquivo      VARCHAR(255), " +
					"situacao       VARCHAR(255), " +
					"remessaid       VARCHAR(255) )");

			// dia, mes and ano are declared INTERGER. SQLite gives integer affinity to any
			// declared type containing INT, so these act as INTEGER columns. The version-6 upgrade
			// creates this table with the same statement.
			db.execSQL("CREATE TABLE remarcacoes (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"clienteid      VARCHAR(200), " +
					"cobradorid     VARCHAR(200), " +
					"data           DATE, " +
					"datastring     VARCHAR(255), " +
					"dia            INTERGER, " +
					"mes            INTERGER, " +
					"ano            INTERGER, " +
					"situacaoenvio       VARCHAR(255) )");

			// The version-10 upgrade creates this table with the same statement. CobradorId and
			// Hora are capitalised here, but queries may name them in any case.
			db.execSQL("CREATE TABLE saidacaixacobranca (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"CobradorId     VARCHAR(200), " +
					"data           DATE, " +
					"datastring     VARCHAR(255), " +
					"Hora           VARCHAR(255), " +
					"Tipo           VARCHAR(255), " +
					"Descricao      VARCHAR(255), " +
					"Valor          DOUBLE, " +
					"ArquivoImagem  VARCHAR(255), " +
					"situacaoenvio  VARCHAR(255) )");

			// tblFormaPagamento, tblBandeiras and tblAdquirentes start empty. onCreate inserts
			// nothing into them.
			db.execSQL("CREATE TABLE tblFormaPagamento (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"FormaPagamentoId     VARCHAR(200), " +
					"FormaPagamento     VARCHAR(255), " +
					"Codigo             VARCHAR(255) )");

			db.execSQL("CREATE TABLE tblBandeiras (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"BandeiraId     VARCHAR(200), " +
					"Bandeira     VARCHAR(255) )");

			db.execSQL("CREATE TABLE tblAdquirentes (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"AdquirenteId     VARCHAR(200), " +
					"Adquirente     VARCHAR(255) )");

			// ValorTaxa and ValorRecebido are text. An arithmetic SUM converts each value to a
			// number, and any value not starting with a numeric prefix counts as 0.
			db.execSQL("CREATE TABLE tblHistoricoPagamento (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"ClienteId     VARCHAR(200), " +
					"Referencia     VARCHAR(200), " +
					"ValorTaxa     VARCHAR(200), " +
					"DataPagamento     VARCHAR(200), " +
					"ValorRecebido     VARCHAR(200), " +
					"Cobrador     VARCHAR(200), " +
					"FormaPagamento     VARCHAR(255) )");

			// Each key must name a configuracoes column. An unknown key makes insertOrThrow throw
			// SQLException, which aborts onCreate and rolls back every table created above.
			ContentValues dados = new ContentValues();
			dados.put("bairropadrao", "");
			dados.put("situacaobairro", "FECHADO");
			// numeradortx and qtdregistros are put as ints and stored as INTEGER. The remaining
			// values are strings, including numeric-looking ones such as porta and versaodb, and
			// they stay TEXT in these columns.
			dados.put("numeradortx", 2000000);
			dados.put("travabairro", "NAO");
			dados.put("reciboimpresso", "NAO");
		    dados.put("ipftp", "192.168.0.100");
		    dados.put("porta","5757");
		    dados.put("usuario","Android");
		    dados.put("senha","YOUR_FTP_PASSWORD");
			// Evaluated once, here, from the external storage root at creation time, and stored as
			// text ending in a slash. A later change of that root is not reflected until the row
			// is updated.
			dados.put("caminhosd", Environment.getExternalStorageDirectory() + File.separator + "Cobranca/");
			dados.put("falanome","NAO");
			dados.put("qtdregistros",3000);
			dados.put("imprimeidade","NAO");
			dados.put("smsreceber","NAO");
			dados.put("senhaabertura","745");
			dados.put("senhaconfig","000000");
			// versaodb is an ordinary text setting. onUpgrade never changes it, so it is
			// independent of the schema version passed to the constructor.
			dados.put("versaodb","1");
			dados.put("rotaporgps","NAO");
			dados.put("pesquisanome","SIM");
			dados.put("naoreceberfaltando","NAO");
			dados.put("tipodeconexao","FTP");
			// Throws SQLException instead of returning -1 on failure, so a failed insert aborts
			// onCreate as described above.
			db.insertOrThrow("configuracoes", null, dados);
	}

	/**
	 * Each block runs when the stored version is at or below its own, so a database several
	 * versions behind takes every later block in turn. After this method returns without throwing,
	 * SQLiteOpenHelper stores newVersion. The method runs in the same transaction as that version
	 * update.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This block has no try. An SQLException escapes, the transaction rolls back and the
        // stored version is kept, so the database fails to open until the statement succeeds.
        if(oldVersion<=6){db.execSQL("CREATE TABLE remarcacoes (" +
                  " id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                  "clienteid      VARCHAR(200), " +
                  "cobradorid     VARCHAR(200), " +
                  "data           DATE, " +
                  "datastring     VARCHAR(255), " +
                  "dia            INTERGER, " +
                  "mes            INTERGER, " +
                  "ano            INTERGER, " +
                  "situacaoenvio       VARCHAR(255) )");}

        // Also unguarded. ALTER TABLE ADD COLUMN fails when the column already exists, and that
        // failure escapes as with the version-6 block.
        if(oldVersion<=7){
            db.execSQL("ALTER TABLE clientes ADD COLUMN DiaVencimento INTEGER");}

        if(oldVersion<=8){
			// All four statements share one try, so the first ALTER that throws skips the rest.
			// For example, if titulosrec already has NrParcela, neither FormaPagamento column is
			// added and titulos.NrParcela is not added either. The catch only prints the
			// exception, so the upgrade goes on and the version still advances.
			try {
				db.execSQL("ALTER TABLE titulosrec ADD COLUMN NrParcela VARCHAR(200)");
				db.execSQL("ALTER TABLE titulosrec ADD COLUMN FormaPagamento VARCHAR(200)");
				db.execSQL("ALTER TABLE titulosrec ADD COLUMN FormaPagamentoParcelas VARCHAR(200)");
				db.execSQL("ALTER TABLE titulos ADD COLUMN NrParcela VARCHAR(200)");
			}catch (SQLException e){
                e.printStackTrace();}}

			// Same shape as the version-8 block: if adding ipsqlexterno throws, SSIDwifi is not
			// added, and the error is only printed.
			if(oldVersion<=9){
                try {
                    db.execSQL("ALTER TABLE configuracoes ADD COLUMN ipsqlexterno VARCHAR(200)");
                    db.execSQL("ALTER TABLE configuracoes ADD COLUMN SSIDwifi VARCHAR(200)");
                }catch (SQLException e){
                    e.printStackTrace();}}

		    if(oldVersion<=10){
                try {
                    // CREATE TABLE without IF NOT EXISTS throws when the table is already there.
                    // The catch swallows that error, so this block leaves an existing
                    // saidacaixacobranca unchanged and the upgrade continues.
                    db.execSQL("CREATE TABLE saidacaixacobranca (" +
                            " id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "CobradorId     VARCHAR(200), " +
                            "data           DATE, " +
                            "datastring     VARCHAR(255), " +
                            "Hora           VARCHAR(255), " +
                            "Tipo           VARCHAR(255), " +
                            "Descricao      VARCHAR(255), " +
                            "Valor          DOUBLE, " +
                            "ArquivoImagem  VARCHAR(255), " +
                            "situacaoenvio  VARCHAR(255) )");
                }catch (SQLException e){
                    e.printStackTrace();}}

		     if(oldVersion<=11){
			     try {
			     	 // As with saidacaixacobranca, an existing pedidocancelamento table makes this
			     	 // throw, and the catch lets the remaining blocks run.
			     	 db.execSQL("CREATE TABLE pedidocancelamento (" +
					     " id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					     "clienteid      VARCHAR(200), " +
					     "cobradorid     VARCHAR(200), " +
					     "DataPedido     VARCHAR(200), " +
					     "situacaoenvio       VARCHAR(200) )");
			     }catch (SQLException e){
				     e.printStackTrace();}}

		    if(oldVersion<=12){
			    try {
			    	 // ADD COLUMN with a constant DEFAULT makes every existing cobrador row read
			    	 // 'MENSAL' at once, without rewriting the rows.
			    	 db.execSQL("ALTER TABLE cobrador ADD COLUMN PeriodoAcerto VARCHAR(45) DEFAULT 'MENSAL'");
			    }catch (SQLException e){
				    e.printStackTrace();}}

		    // This is the highest block. A database stored at version 13 runs only this block, and
		    // one at 11 runs the blocks for 11, 12 and 13, before the helper records 14. The next
		    // schema change goes in a block testing oldVersion<=14, with the constructor's version
		    // raised to 15.
		    if(oldVersion<=13){
			    try {
			    	 // The existing configuracoes row reads the column default after this runs,
			    	 // the same value onCreate's insert puts into senhaconfig.
			    	 db.execSQL("ALTER TABLE configuracoes ADD COLUMN senhaconfig VARCHAR(200) DEFAULT '000000'");
			    }catch (SQLException e){
				    e.printStackTrace();}}

	}
}
