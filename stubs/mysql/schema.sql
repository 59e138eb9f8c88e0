-- Stand-in for the company's MySQL database (the server of TipodeConexao MYSQL).
-- Written from the remote SQL in the app's code: every table, view and column it reads or
-- writes (AberturaCobranca, VerificaNovosAssociadosMySql, Atualizar_Divida,
-- BuscarAssociadoNuvemNome, ConexaoDeDadosAvant visits, configuracoes tblapi).
-- Load it into an empty database (MariaDB/MySQL); tests insert their own rows.

-- Plans. Only PlanoId, Plano and ValorPlano: SELECT * joins it with tblcliente, so it holds
-- no column whose name the code reads from tblcliente.
CREATE TABLE tblplano (
  PlanoId INT PRIMARY KEY,
  Plano VARCHAR(100),
  ValorPlano DECIMAL(10,2) NOT NULL DEFAULT 0
);

-- Collectors: one row per collector; Situacao ATIVO or INATIVO; Senha is checked at the app's
-- login, the other columns make the app's local cobrador row (PeriodoAcerto MENSAL or DIARIO).
CREATE TABLE tblcobrador (
  CobradorId INT PRIMARY KEY,
  Situacao VARCHAR(20) NOT NULL DEFAULT 'ATIVO',
  Senha VARCHAR(50),
  Cobrador VARCHAR(100),
  Telefone VARCHAR(100),
  TipoAcerto VARCHAR(20) NOT NULL DEFAULT 'SALARIO',
  ValorAcerto DECIMAL(10,2) NOT NULL DEFAULT 0,
  PeriodoAcerto VARCHAR(20) NOT NULL DEFAULT 'MENSAL',
  PercentNaoVisitados INT NOT NULL DEFAULT 0,
  FilialId INT,
  Latitude VARCHAR(50),
  Longitude VARCHAR(50)
);

-- Clients (associados). Situacao: ATIVO, EM CARENCIA, SUSPENSO, CANCELADO, INATIVO.
CREATE TABLE tblcliente (
  ClienteId INT PRIMARY KEY,
  MatriculaId VARCHAR(20),
  CobradorId INT,
  FilialId INT,
  Situacao VARCHAR(20),
  planoId INT,
  Cliente VARCHAR(255) NOT NULL,
  GrupoId VARCHAR(10),
  EnderecoCompleto VARCHAR(255),
  EnderecoCobranca VARCHAR(255),
  Bairro VARCHAR(100),
  Cidade VARCHAR(100),
  DataContrato DATE,
  DiaPagamento INT,
  Telefone VARCHAR(100),
  Vendedor VARCHAR(100),
  Latitude VARCHAR(50),
  Longitude VARCHAR(50),
  PeriodoRecebimento VARCHAR(20) DEFAULT 'LIVRE',
  DataUltimoRecebimento DATE,
  TitulosGeradosAte DATE,
  Alertas TEXT
);

-- A client's add-on values (extra services on top of the plan); the view below sums them.
CREATE TABLE tbladicionalporassociado (
  AdicionalId INT AUTO_INCREMENT PRIMARY KEY,
  ClienteId INT NOT NULL,
  Descricao VARCHAR(100),
  ValorAdicional DECIMAL(10,2) NOT NULL DEFAULT 0
);

CREATE VIEW vw_soma_adicionaisporassociado AS
  SELECT ClienteId, SUM(ValorAdicional) AS SomaDeValorAdicional
  FROM tbladicionalporassociado GROUP BY ClienteId;

-- Dependents. Situacao 'F' marks a deceased dependent; Classificacao is the dependent's number.
CREATE TABLE tbldependente (
  DependenteId INT AUTO_INCREMENT PRIMARY KEY,
  ClienteId INT NOT NULL,
  Dependente VARCHAR(200),
  GrauParentesco VARCHAR(50),
  Classificacao VARCHAR(20),
  DataNascimento DATE,
  DataObito DATE,
  Situacao VARCHAR(5) NOT NULL DEFAULT 'A'
);

-- Bills. Situacao 'Em Aberto' for open ones.
CREATE TABLE tbltitulo (
  TituloId INT PRIMARY KEY,
  ClienteId INT NOT NULL,
  NrParcela VARCHAR(20),
  ValorTotalTitulo DECIMAL(10,2),
  DataVencimento DATE,
  Tipo VARCHAR(50),
  Situacao VARCHAR(20),
  -- written by the MySQL send (ConexaoDeDadosMySql) when the bill leaves 'Em Aberto'
  ValorPago DECIMAL(10,2),
  DataPagamento DATETIME,
  FormaPagamento VARCHAR(50)
);

-- Visits sent by the app. Every value is bound as text (a missing local value arrives as the
-- text "null"), so all columns are VARCHAR.
CREATE TABLE tblvisitaporcliente (
  VisitaId INT AUTO_INCREMENT PRIMARY KEY,
  ClienteId VARCHAR(20),
  CobradorId VARCHAR(20),
  Data VARCHAR(20),
  Hora VARCHAR(20),
  Motivo VARCHAR(200),
  DiaRemarcacao VARCHAR(10),
  Local VARCHAR(100),
  Longitude VARCHAR(50),
  Latitude VARCHAR(50),
  Distancia VARCHAR(50),
  MatriculaId VARCHAR(50),
  NomeTitular VARCHAR(255)
);

-- The company's API settings (Pix, WhatsApp ...) read by configuracoes.
CREATE TABLE tblapi (
  ApiId INT AUTO_INCREMENT PRIMARY KEY,
  NomeAPI VARCHAR(100),
  Instituicao VARCHAR(100),
  Ambiente VARCHAR(20),
  TipoAPI VARCHAR(30),
  ChavePix VARCHAR(100),
  TipoPessoa VARCHAR(20),
  NumeroContrato VARCHAR(50),
  NumeroConta VARCHAR(50),
  Emissor VARCHAR(100),
  clientId VARCHAR(255),
  clientSecret VARCHAR(255),
  credencial VARCHAR(500),
  webhook VARCHAR(500),
  endpointautenticacao VARCHAR(500),
  endpointenvio VARCHAR(500),
  endpointtoken VARCHAR(500),
  endpointQrCode VARCHAR(500),
  endpointEnvioTexto VARCHAR(500),
  endpointEnvioImagem VARCHAR(500),
  endpointVerificarNumero VARCHAR(500),
  endpointStatus VARCHAR(500),
  Instancia VARCHAR(255),
  Escopos VARCHAR(500),
  CobraJuros VARCHAR(5),
  CobraMulta VARCHAR(5),
  Negativar VARCHAR(5),
  Protestar VARCHAR(5),
  ValorJuros DECIMAL(10,2) DEFAULT 0,
  ValorMulta DECIMAL(10,2) DEFAULT 0,
  DiasNegativacao INT DEFAULT 0,
  DiasProtesto INT DEFAULT 0,
  AccessToken TEXT,
  RefreshToken TEXT
);
