-- MiveLix.db: the schema the queries read and a small sample of Venezuela's birds.
-- The build turns this file into assets/MiveLix.db (sql-maven-plugin, sqlite-jdbc).

DROP TABLE IF EXISTS Version;
CREATE TABLE Version (versionCode INTEGER);
INSERT INTO Version VALUES (1140);

DROP TABLE IF EXISTS GlobalBirdData;
CREATE TABLE GlobalBirdData (_id INTEGER PRIMARY KEY, category TEXT, family TEXT, name TEXT,
  taxo1 TEXT, taxo2 TEXT, numCountries INTEGER, range1 TEXT, range2 TEXT, IUCNstatus TEXT,
  name_french TEXT, name_german TEXT, name_chinese TEXT, name_japanese TEXT, name_russian TEXT,
  name_spanish TEXT, name_portuguese TEXT, describedBy TEXT, name2 TEXT, speciesText TEXT, ebird TEXT);
INSERT INTO GlobalBirdData VALUES
 (1, 'TINAMIFORMES', 'Tinamidae', 'Great Tinamou', 'Tinamus', 'major', 13, 'LA', '', 'NT', 'Grand Tinamou', 'Großtinamu', '', '', '', 'Tinamú Grande', 'Inhambu-de-cabeça-vermelha', 'Gmelin, 1789', 'Gallina de monte', '', 'grttin1'),
 (2, 'GALLIFORMES', 'Cracidae', 'Helmeted Curassow', 'Pauxi', 'pauxi', 2, 'SA', '', 'EN', 'Hocco à pierre', 'Helmhokko', '', '', '', 'Paují Copete de Piedra', 'Mutum-de-capacete', 'Linnaeus, 1766', 'Paují de Piedra', 'Lives in cloud forest of the Andes and the Coastal Cordillera.', 'helcur1'),
 (3, 'STEATORNITHIFORMES', 'Steatornithidae', 'Oilbird', 'Steatornis', 'caripensis', 9, 'SA', '', 'LC', 'Guacharo des cavernes', 'Fettschwalm', '油鸱', 'アブラヨタカ', 'Гуахаро', 'Guácharo', 'Guácharo', 'Humboldt, 1817', 'Guácharo', 'Roosts in caves and finds its way by echolocation.', 'oilbir1'),
 (4, 'APODIFORMES', 'Trochilidae', 'Scissor-tailed Hummingbird', 'Hylonympha', 'macrocerca', 1, 'SA', '', 'EN', 'Colibri à queue fourchue', 'Scherenschwanzkolibri', '', '', '', 'Colibrí Tijereta', 'Beija-flor-tesoura-de-paria', 'Gould, 1873', '', 'Found only on the Paria Peninsula.', 'scthum1'),
 (5, 'APODIFORMES', 'Trochilidae', 'Violet-chested Hummingbird', 'Sternoclyta', 'cyanopectus', 1, 'SA', '', 'LC', 'Colibri à plastron violet', 'Veilchenbrustkolibri', '', '', '', 'Colibrí Pechivioleta', 'Beija-flor-de-peito-violeta', 'Gould, 1846', '', '', 'vichum1'),
 (6, 'OPISTHOCOMIFORMES', 'Opisthocomidae', 'Hoatzin', 'Opisthocomus', 'hoazin', 9, 'SA', '', 'LC', 'Hoazin huppé', 'Hoatzin', '麝雉', 'ツメバケイ', 'Гоацин', 'Chenchena', 'Cigana', 'Statius Müller, 1776', 'Guacharaca de agua', 'Chicks climb with claws on their wings.', 'hoatzi1'),
 (7, 'PELECANIFORMES', 'Ardeidae', 'Grey Heron', 'Ardea', 'cinerea', 150, 'EU, AF, OR', '', 'LC', 'Héron cendré', 'Graureiher', '苍鹭', 'アオサギ', 'Серая цапля', 'Garza Real', 'Garça-real-europeia', 'Linnaeus, 1758', '', '', 'graher1'),
 (8, 'PELECANIFORMES', 'Ardeidae', 'Great Egret', 'Ardea', 'alba', 180, 'Worldwide', '', 'LC', 'Grande Aigrette', 'Silberreiher', '大白鹭', 'ダイサギ', 'Большая белая цапля', 'Garceta Grande', 'Garça-branca-grande', 'Linnaeus, 1758', 'Garza Blanca', '', 'greegr'),
 (9, 'PASSERIFORMES', 'Tyrannidae', 'Great Kiskadee', 'Pitangus', 'sulphuratus', 25, 'LA', '', 'LC', 'Tyran quiquivi', 'Schwefeltyrann', '大食蝇霸鹟', 'キバラオオタイランチョウ', 'Большой кискади', 'Cristofué', 'Bem-te-vi', 'Linnaeus, 1766', 'Cristo-fué', 'Loud and common in gardens and along rivers.', 'grekis'),
 (10, 'PASSERIFORMES', 'Turdidae', 'Cocoa Thrush', 'Turdus', 'fumigatus', 12, 'SA', '', 'LC', 'Merle cacao', 'Kakaodrossel', '', '', '', 'Zorzal Cacao', 'Sabiá-da-mata', 'Lichtenstein, 1823', 'Paraulata Montañera', '', 'cocthr1'),
 (11, 'PASSERIFORMES', 'Turdidae', 'Pale-breasted Thrush', 'Turdus', 'leucomelas', 9, 'SA', '', 'LC', 'Merle leucomèle', 'Weißbrustdrossel', '', '', '', 'Zorzal Sabiá', 'Sabiá-branco', 'Vieillot, 1818', 'Paraulata Montañera', '', 'pabthr1'),
 (12, 'PASSERIFORMES', 'Turdidae', 'Black-hooded Thrush', 'Turdus', 'olivater', 4, 'SA', '', 'LC', 'Merle à tête noire', 'Kappendrossel', '', '', '', 'Zorzal Capirotado', 'Sabiá-de-cabeça-preta', 'Lafresnaye, 1848', 'Paraulata Cabecinegra', '', 'blhthr1'),
 (13, 'PASSERIFORMES', 'Turdidae', 'Black-billed Thrush', 'Turdus', 'ignobilis', 8, 'SA', '', 'LC', 'Merle à bec noir', 'Schwarzschnabeldrossel', '', '', '', 'Zorzal Piquinegro', 'Caraxué-de-bico-preto', 'Sclater, 1858', '', '', 'blbthr1'),
 (14, 'PASSERIFORMES', 'Thraupidae', 'Orinocan Saltator', 'Saltator', 'orenocensis', 2, 'SA', '', 'LC', 'Saltator de l''Orénoque', 'Orinokosaltator', '', '', '', 'Pepitero del Orinoco', 'Trinca-ferro-do-orinoco', 'Lafresnaye, 1846', 'Lechosero Pechiblanco', '', 'orisal1'),
 (15, 'PASSERIFORMES', 'Passeridae', 'House Sparrow', 'Passer', 'domesticus', 190, 'EU, OR', 'Worldwide (introduced)', 'LC', 'Moineau domestique', 'Haussperling', '家麻雀', 'イエスズメ', 'Домовый воробей', 'Gorrión Común', 'Pardal', 'Linnaeus, 1758', '', '', 'houspa');

DROP TABLE IF EXISTS Countries;
CREATE TABLE Countries (_id INTEGER PRIMARY KEY, country TEXT);
INSERT INTO Countries VALUES (18, 'Peru'), (35, 'Brazil'), (195, 'Colombia'), (203, 'Venezuela');

-- info: '' native, 'I' introduced, 'A' rare or accidental
DROP TABLE IF EXISTS ByCountry;
CREATE TABLE ByCountry (_id INTEGER, country INTEGER, info TEXT);
INSERT INTO ByCountry VALUES
 (1, 203, ''), (1, 195, ''), (1, 35, ''), (1, 18, ''),
 (2, 203, ''), (2, 195, ''),
 (3, 203, ''), (3, 195, ''), (3, 35, ''), (3, 18, ''),
 (4, 203, ''),
 (5, 203, ''),
 (6, 203, ''), (6, 195, ''), (6, 35, ''), (6, 18, ''),
 (7, 203, 'A'),
 (8, 203, ''), (8, 195, ''), (8, 35, ''), (8, 18, ''),
 (9, 203, ''), (9, 195, ''), (9, 35, ''), (9, 18, ''),
 (10, 203, ''), (10, 195, ''), (10, 35, ''),
 (11, 203, ''), (11, 195, ''), (11, 35, ''),
 (12, 203, ''), (12, 195, ''),
 (13, 203, ''), (13, 195, ''), (13, 35, ''), (13, 18, ''),
 (14, 203, ''), (14, 195, ''),
 (15, 203, 'I'), (15, 195, 'I'), (15, 35, 'I'), (15, 18, 'I');

-- free: 'Y' free, 'N' for donors; summary's second letter orders the photos
DROP TABLE IF EXISTS Photos;
CREATE TABLE Photos (_id INTEGER PRIMARY KEY, species_id INTEGER, summary TEXT, free TEXT,
  photographer_usage TEXT, photographer_name TEXT, subspecies TEXT, location TEXT, description TEXT);
INSERT INTO Photos VALUES
 (101, 9, 'Adult', 'Y', 'CC BY-SA 4.0', 'A. Pérez', 'trinitatis', 'Aragua', 'Perched at a forest edge'),
 (102, 9, 'Immature', 'N', 'All rights reserved by the photographer, used here with permission', 'L. Gómez', '', 'Apure', ''),
 (103, 10, 'Adult', 'Y', 'CC BY 4.0', 'A. Pérez', '', 'Henri Pittier', 'Singing'),
 (104, 4, 'Male', 'N', 'CC BY-NC 4.0', 'L. Gómez', '', 'Paria Peninsula', ''),
 (105, 3, 'Adult', 'Y', 'Public domain', 'R. Díaz', '', 'Caripe', 'At the cave entrance');

DROP TABLE IF EXISTS SubSpecies;
CREATE TABLE SubSpecies (_id INTEGER, subspecies TEXT, range1 TEXT);
INSERT INTO SubSpecies VALUES
 (9, 'P. s. rufipennis', 'N Colombia and N Venezuela'),
 (9, 'P. s. trinitatis', 'E Colombia, S Venezuela and the Guianas'),
 (10, 'T. f. aquilonalis', 'NE Venezuela');

DROP TABLE IF EXISTS ShapefileIndex;
CREATE TABLE ShapefileIndex (g_key TEXT, g_keyint INTEGER);
INSERT INTO ShapefileIndex VALUES ('Great Kiskadee', 9);
DROP TABLE IF EXISTS ShapefileComments;
CREATE TABLE ShapefileComments (g_keyint INTEGER, g_comments TEXT);
INSERT INTO ShapefileComments VALUES (9, 'Range revised with the 2016 update.');

-- license: '0' BY-SA, '1' BY-NC-SA, '3' BY-NC-ND, '4' purchased (all rights reserved)
DROP TABLE IF EXISTS SoundFiles;
CREATE TABLE SoundFiles (_id INTEGER PRIMARY KEY, _id2 INTEGER, license TEXT, author TEXT,
  date TEXT, country TEXT, location TEXT, comments TEXT);
INSERT INTO SoundFiles VALUES
 (1001, 10, '1', 'M. Castro', '2015-04-12', 'Venezuela', 'Rancho Grande', 'Song at dawn'),
 (1002, 10, '0', 'M. Castro', '2016-05-02', 'Venezuela', 'Choroní road', 'Call'),
 (1003, 9, '3', 'J. Ruiz', '2014-02-20', 'Venezuela', 'Hato El Cedral', 'Calls'),
 (1004, 9, '4', 'J. Ruiz', '2018-07-09', 'Venezuela', 'Los Llanos', 'Dawn chorus'),
 (1005, 3, '1', 'M. Castro', '2013-08-30', 'Venezuela', 'Cueva del Guácharo', 'Clicks in the cave');

DROP TABLE IF EXISTS Categories;
CREATE TABLE Categories (name TEXT, description TEXT);
INSERT INTO Categories VALUES ('Turdus', 'True thrushes: medium-sized songbirds that feed on the ground and in fruiting trees.'),
 ('Ardea', 'Large herons with long necks and legs.');

DROP TABLE IF EXISTS recentMP3;
CREATE TABLE recentMP3 (_id INTEGER PRIMARY KEY, played TIMESTAMP);

DROP TABLE IF EXISTS Location;
CREATE TABLE Location (_id TEXT PRIMARY KEY, name TEXT, dept TEXT, area TEXT, rating INTEGER,
  lat REAL, long REAL, website TEXT, email TEXT, facebook TEXT, telephone1 TEXT, telephone2 TEXT,
  telephone3 TEXT, altitude TEXT, address TEXT, information TEXT, directions TEXT,
  _byRoad INTEGER, _byTrail INTEGER, _by4x4 INTEGER, _boots INTEGER, _horses INTEGER,
  _mobile INTEGER, _family INTEGER, _photos INTEGER, _electricity INTEGER, _restaurant INTEGER,
  _shower INTEGER, _wifi INTEGER);
INSERT INTO Location VALUES
 ('HPITT', 'Henri Pittier National Park', 'Aragua', 'NAN', 3, 10.35, -67.68, '', '', '', '', '', '', '1100 m', 'Rancho Grande, Maracay',
  'The oldest national park of Venezuela, cloud forest over the Coastal Cordillera.', 'From Maracay take the road to Ocumare de la Costa.', 1, 1, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0),
 ('GUACH', 'Cueva del Guácharo National Park', 'Monagas', 'NAN', 2, 10.17, -63.55, '', '', '', '', '', '', '1050 m', 'Caripe',
  'The cave where Humboldt described the Oilbird.', 'From Caripe follow the road north for 12 km.', 1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0),
 ('CEDRA', 'Hato El Cedral', 'Apure', 'LLA', 0, 7.45, -69.35, '', '', '', '', '', '', '80 m', 'Mantecal',
  'A cattle ranch in the flooded llanos.', 'From Mantecal take the road to Elorza.', 1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0),
 ('MOCHI', 'Mochima National Park', 'Sucre', 'PCF', 1, 10.35, -64.35, '', '', '', '', '', '', '0 m', 'Santa Fe',
  'Dry coastal scrub, bays and islands.', 'From Cumaná take the coast road west.', 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0),
 ('YACAM', 'Yacambú National Park', 'Lara', 'NAN', 4, 9.70, -69.60, '', '', '', '', '', '', '1400 m', 'Sanare',
  'Cloud forest on the Andean foothills.', 'From Sanare follow the road to El Blanquito.', 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 0),
 ('CANAI', 'Canaima National Park', 'Bolívar', 'AMZ', 5, 6.24, -62.85, 'www.inparques.gob.ve', '', '', '', '', '', '450 m', 'Canaima',
  'Tepuis and savanna of the Guiana Shield.', 'By air from Ciudad Bolívar.', 0, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1);

DROP TABLE IF EXISTS LocationPhotos;
CREATE TABLE LocationPhotos (_id INTEGER PRIMARY KEY, loc_id TEXT, description TEXT);
INSERT INTO LocationPhotos VALUES (1, 'HPITT', 'The road at Portachuelo Pass'), (2, 'GUACH', 'The cave entrance');

DROP TABLE IF EXISTS BirdIndex;
CREATE TABLE BirdIndex (_id INTEGER, code5 TEXT);
INSERT INTO BirdIndex VALUES (3, 'GUACH'), (12, 'YACAM'), (14, 'MOCHI'), (1, 'CANAI'), (4, 'HPITT'), (5, 'HPITT'), (10, 'HPITT'), (12, 'HPITT'),
 (6, 'CEDRA'), (8, 'CEDRA'), (9, 'CEDRA'), (9, 'HPITT');

DROP TABLE IF EXISTS Glossary;
CREATE TABLE Glossary (name TEXT, description TEXT);
INSERT INTO Glossary VALUES
 ('Covert', 'A feather covering the base of the flight feathers or tail feathers.'),
 ('Endemic', 'Found in one country or region and nowhere else.'),
 ('Monotypic', 'Having no subspecies.');
