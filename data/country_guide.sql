-- The content database (country_guide.db): the schema of every table the app reads, the catalogue rows that
-- describe each section, and a few sample rows per content table. The build turns it into the asset archive.
-- Entity ids are unique across the content tables (a hundred per table), as the user's reviews name an entity by
-- its id alone.

CREATE TABLE category (cat_id INTEGER, name_to_show TEXT, image TEXT, flag_detail_view TEXT, table_name TEXT,
  columns TEXT, is_free INTEGER, data_line TEXT, show_on_home INTEGER, sequence_id INTEGER, dataset_code TEXT,
  cat_name TEXT, product_line TEXT, contribution TEXT);
INSERT INTO category VALUES
 (1, 'Places', 'places.png', 'map_view', 'places', '`address`,`phone`,`website`,`description`', 1, 'places', 1, 1,
  'places', 'Places', 'places', 'name,image,category,country,city,address'),
 (2, 'Cuisine', 'food.png', 'food_view', 'food', '`description`,`ingredients`', 1, 'food', 1, 2,
  'food', 'Cuisine', 'food', 'name,image,category'),
 (3, 'Celebrities', 'people.png', 'list_view', 'Celebrity_Cells', '`born_on`,`died_on`,`profession`,`description`', 1,
  'people', 1, 3, 'people', 'Celebrities', 'people', 'name,image,category,profession,born_on'),
 (4, 'Routes', 'route.png', 'route_view', 'route', '`distance`,`description`', 1, 'route', 1, 4,
  'route', 'Routes', 'route', 'name,image,category,distance'),
 (5, 'Flora', 'flora.png', 'list_view', 'flora', '`family`,`description`', 1, 'flora', 1, 5,
  'flora', 'Flora', 'flora', 'name,image,category,family'),
 (6, 'Fauna', 'animal.png', 'list_view', 'animal', '`habitat`,`description`', 1, 'animal', 1, 6,
  'animal', 'Fauna', 'animal', 'name,image,category,habitat'),
 (7, 'Movies', 'movie.png', 'list_view', 'movie', '`released_on`,`director`,`description`', 1, 'movie', 1, 7,
  'movie', 'Movies', 'movie', 'name,image,category,director,released_on'),
 (8, 'Phrasebook', 'language.png', '', 'ld_word', 'english,french', 1, 'language', 1, 8,
  'language', 'Phrasebook', 'language', 'category,english'),
 (9, 'Events', 'events.png', NULL, 'event', NULL, 1, 'events', 1, 9, 'events', 'Events', 'events', NULL),
 (10, 'Outlook', 'outlook.png', NULL, 'country_detail', '`flag`,`capital`,`population`,`currency`,`languages`', 1,
  'outlook', 1, 10, 'outlook', 'Outlook', 'outlook', NULL),
 (11, 'Facts', 'facts.png', NULL, 'fact', NULL, 1, 'facts', 1, 11, 'facts', 'Facts', 'facts', NULL),
 (12, 'Cities', 'cities.png', NULL, 'ed_city_master', NULL, 1, 'places', 0, 12, 'cities', 'Cities', 'places', NULL);

CREATE TABLE ed_city_master (id INTEGER, name TEXT, image TEXT, country TEXT, status INTEGER, latitude TEXT,
  longitude TEXT);
INSERT INTO ed_city_master VALUES
 (1, 'Cape Town', 'cape_town.png', 'South Africa', 2, '-33.9249', '18.4241'),
 (2, 'Stellenbosch', 'stellenbosch.png', 'South Africa', 1, '-33.9321', '18.8602');

CREATE TABLE country_detail (Country_Name TEXT, flag TEXT, capital TEXT, population TEXT, currency TEXT,
  languages TEXT);
INSERT INTO country_detail VALUES
 ('South Africa', 'south africa.jpg', 'Pretoria', '62 million', 'Rand (ZAR)', 'Afrikaans@#@English@#@isiXhosa@#@isiZulu');

CREATE TABLE fact (id INTEGER, country TEXT, facts TEXT, volatile INTEGER);
INSERT INTO fact VALUES
 (1, 'South Africa', 'Table Mountain is one of the oldest mountains on Earth.', 0),
 (2, 'South Africa', 'The Cape Floral Kingdom is the smallest of the six floral kingdoms.', 0),
 (3, 'South Africa', 'Cape Town is home to a colony of African penguins at Boulders Beach.', 1);

CREATE TABLE inapp_pkg (id INTEGER, name TEXT, description TEXT, zip_name TEXT, type TEXT, dataset TEXT,
  size TEXT, is_downloaded INTEGER);
INSERT INTO inapp_pkg VALUES
 (1, 'Places images', 'Photos of every place', 'places_images.zip', 'image', 'places', '2 MB', 0),
 (2, 'Food images', 'Photos of every dish', 'food_images.zip', 'image', 'food', '1 MB', 0);

CREATE TABLE routepoint (rte_name TEXT, rtept_id INTEGER, rtept_name TEXT, rtept_longdesc TEXT,
  rtept_shortdesc TEXT, rtept_coord_1 TEXT, rtept_coord_2 TEXT, rtept_region TEXT, rtept_country TEXT,
  rtept_city TEXT, wikipedia TEXT, youtube TEXT, picasa TEXT);
INSERT INTO routepoint VALUES
 ('City Bowl Walk', 1, 'Company''s Garden', 'The oldest garden in South Africa.', 'Garden', '-33.9275', '18.4172',
  'Western Cape', 'South Africa', 'Cape Town', '', '', ''),
 ('City Bowl Walk', 2, 'Greenmarket Square', 'A cobbled square with a market.', 'Square', '-33.9221', '18.4194',
  'Western Cape', 'South Africa', 'Cape Town', '', '', ''),
 ('City Bowl Walk', 3, 'Bo-Kaap', 'Colourful houses on the slopes of Signal Hill.', 'Quarter', '-33.9206',
  '18.4146', 'Western Cape', 'South Africa', 'Cape Town', '', '', '');

CREATE TABLE message_localization (key_name TEXT, english TEXT, french TEXT);
INSERT INTO message_localization VALUES
 ('Hello', 'Hello', 'Bonjour'),
 ('Food', 'Food', 'Nourriture'),
 ('Greetings', 'Greetings', 'Salutations'),
 ('msg_addphoto_lang', 'Add a photo', 'Ajouter une photo'),
 ('msg_alert_lang', 'Alert', 'Alerte'),
 ('msg_audio_lang', 'Audio', 'Audio'),
 ('msg_audiopermission_lang', 'Allow the app to record audio to add a recording.', 'Autorisez l’enregistrement audio.'),
 ('msg_audioplaying_lang', 'Audio is playing', 'Lecture en cours'),
 ('msg_audiorecordedsuccessfully_lang', 'Audio recorded.', 'Audio enregistré.'),
 ('msg_bepro_lang', 'Be pro', 'Passez pro'),
 ('msg_cancel_lang', 'Cancel', 'Annuler'),
 ('msg_category_lang', 'Category', 'Catégorie'),
 ('msg_choosefromlibrary_lang', 'Choose from library', 'Choisir dans la galerie'),
 ('msg_contribute_lang', 'Contribute', 'Contribuer'),
 ('msg_downloadprogress_lang', 'A download is in progress.', 'Un téléchargement est en cours.'),
 ('msg_entercategory_lang', 'Enter a category', 'Saisissez une catégorie'),
 ('msg_entername_lang', 'Enter a name', 'Saisissez un nom'),
 ('msg_enterphonetic_lang', 'Enter the phonetic spelling', 'Saisissez la phonétique'),
 ('msg_enterword_lang', 'Enter the word', 'Saisissez le mot'),
 ('msg_hangon_lang', 'Hang on!', 'Un instant !'),
 ('msg_internetturnonsubmit_lang', 'Turn on the internet to submit.', 'Activez internet pour envoyer.'),
 ('msg_later_lang', 'Later', 'Plus tard'),
 ('msg_loading_lang', 'Loading…', 'Chargement…'),
 ('msg_locked_lang', 'Locked!', 'Verrouillé !'),
 ('msg_loginrequired_lang', 'Please sign in to keep your favourites.', 'Connectez-vous pour garder vos favoris.'),
 ('msg_missingaudio_lang', 'The audio of this word is not downloaded yet. Download the audio pack?', 'L’audio de ce mot n’est pas encore téléchargé. Télécharger le pack audio ?'),
 ('msg_ok_lang', 'OK', 'OK'),
 ('msg_permissiondenied_lang', 'Permission denied.', 'Permission refusée.'),
 ('msg_phonetic_lang', 'Phonetic', 'Phonétique'),
 ('msg_play_lang', 'Play', 'Écouter'),
 ('msg_processing_lang', 'Processing…', 'Traitement…'),
 ('msg_record_lang', 'Record', 'Enregistrer'),
 ('msg_recordingstarted_lang', 'Recording…', 'Enregistrement…'),
 ('msg_recordpermission_lang', 'Allow recording?', 'Autoriser l’enregistrement ?'),
 ('msg_ridofads_lang', 'Get rid of ads', 'Supprimer les publicités'),
 ('msg_signin_lang', 'Sign in', 'Se connecter'),
 ('msg_stop_lang', 'Stop', 'Arrêter'),
 ('msg_takephoto_lang', 'Take a photo', 'Prendre une photo'),
 ('msg_trynow_lang', 'Try now', 'Réessayer'),
 ('msg_watchvideoad_lang', 'Watch a video', 'Regarder une vidéo'),
 ('msg_watchvideounlockbepro_lang', 'Watch a video to unlock this for an hour, or be pro.', 'Regardez une vidéo pour débloquer pendant une heure, ou passez pro.'),
 ('msg_yes_lang', 'Yes', 'Oui');

CREATE TABLE ctrl_language (key_type_name TEXT, key_type_translation TEXT);
INSERT INTO ctrl_language VALUES ('english', 'English'), ('french', 'Français');

CREATE TABLE ld_word (key_id INTEGER, set_id INTEGER, is_sample INTEGER, category TEXT, set_order INTEGER,
  image TEXT, afrikaans TEXT, english TEXT, french TEXT);
INSERT INTO ld_word VALUES
 (1, 1, 1, 'Greetings', 1, 'hello.png', 'word=Hallo|audio=hallo|phonetic=HAH-loh', 'word=Hello|audio=hello|count=1',
  'word=Bonjour|audio=bonjour|count=1'),
 (2, 2, 1, 'Greetings', 2, 'thanks.png', 'word=Dankie|audio=dankie|phonetic=DAHN-kee', 'word=Thank you|audio=thanks|count=1',
  'word=Merci|audio=merci|count=1'),
 (3, 3, 0, 'Food', 1, 'water.png', 'word=Water|audio=water|phonetic=VAH-ter', 'word=Water|audio=water|count=1',
  'word=Eau|audio=eau|count=1');

CREATE TABLE ld_word_category (type TEXT, english TEXT, afrikaans TEXT, french TEXT);
INSERT INTO ld_word_category VALUES
 ('category', 'Greetings', 'Groete', 'Salutations'),
 ('category', 'Food', 'Kos', 'Nourriture');

CREATE TABLE word_of_the_day (id INTEGER, key TEXT, type TEXT, message TEXT, product_line TEXT, col_name TEXT,
  separator_key TEXT, kount INTEGER);
INSERT INTO word_of_the_day VALUES
 (1, 'msgEduMsgOfDay', 'place', 'Have you visited @name in @THEME? It is at @address.', 'places', 'address',
  NULL, 1),
 (2, 'msgEduMsgOfDay', 'food', 'Taste @name today: it is made with @ingredients.', 'food', 'ingredients', ',', 1);

CREATE TABLE event (id INTEGER, title TEXT, detail TEXT, day TEXT, month TEXT, year TEXT, type TEXT);
INSERT INTO event VALUES
 (1, 'Nelson Mandela released', 'Nelson Mandela walked free from Victor Verster Prison.', '11', '2', '1990',
  'Politics'),
 (2, 'First heart transplant', 'Christiaan Barnard performed the first human heart transplant in Cape Town.',
  '3', '12', '1967', 'Science'),
 (3, 'Freedom Day', 'South Africa held its first democratic election.', '27', '4', '1994', 'Politics');

CREATE TABLE places (id INTEGER, name TEXT, image TEXT, category TEXT, is_free INTEGER, is_new INTEGER,
  rank INTEGER, city TEXT, country TEXT, soundex TEXT, latitude TEXT, longitude TEXT, description TEXT,
  address TEXT, phone TEXT, website TEXT);
INSERT INTO places VALUES
 (101, 'Table Mountain', 'table_mountain.png', 'Nature', 1, 0, 10, 'Cape Town', 'South Africa', 'T140 M535',
  '-33.9628', '18.4098', 'A flat-topped mountain above the city.', 'Tafelberg Road', '',
  ''),
 (102, 'Robben Island', 'robben_island.png', 'History', 0, 1, 9, 'Cape Town', 'South Africa', 'R150 I245',
  '-33.8076', '18.3712', 'The island where Nelson Mandela was held.', 'Table Bay', '', ''),
 (103, 'Kirstenbosch Garden', 'kirstenbosch.png', 'Nature', 1, 1, 8, 'Cape Town', 'South Africa', 'K623 G635',
  '-33.9875', '18.4327', 'A botanical garden of the Cape flora.', 'Rhodes Drive', '', ''),
 (104, 'Boulders Beach', 'boulders_beach.png', 'Beach', 1, 0, 7, 'Cape Town', 'South Africa', 'B436 B200',
  '-34.1975', '18.4510', 'A sheltered beach with African penguins.', 'Kleintuin Road', '', ''),
 (105, 'Bo-Kaap', 'bo_kaap.png', 'History', 1, 0, 6, 'Cape Town', 'South Africa', 'B210', '-33.9206', '18.4146',
  'Colourful houses on the slopes of Signal Hill.', 'Wale Street', '', ''),
 (106, 'Bo-Kaap Museum', 'bo_kaap.png', 'History', 1, 0, 5, 'Cape Town', 'South Africa', 'B210 M250', '-33.9206',
  '18.4146', 'A house museum of the Cape Malay quarter.', 'Wale Street', '', '');

CREATE TABLE food (id INTEGER, name TEXT, image TEXT, category TEXT, is_free INTEGER, is_new INTEGER,
  rank INTEGER, city TEXT, country TEXT, soundex TEXT, latitude TEXT, longitude TEXT, description TEXT,
  ingredients TEXT);
INSERT INTO food VALUES
 (201, 'Bobotie', 'bobotie.png', 'Main course', 1, 0, 10, 'Cape Town', 'South Africa', 'B130', '', '',
  'Spiced minced meat baked under an egg topping.', '1|500 g|minced beef,2|2|eggs,3|1 tbsp|curry powder'),
 (202, 'Malva Pudding', 'malva_pudding.png', 'Dessert', 0, 1, 8, 'Cape Town', 'South Africa', 'M410 P352', '', '',
  'A sweet baked pudding with apricot jam.', '1|250 ml|milk,2|1 tbsp|apricot jam'),
 (203, 'Koeksister', 'koeksister.png', 'Dessert', 1, 0, 7, 'Cape Town', 'South Africa', 'K223', '', '',
  'A plaited doughnut soaked in syrup.', '1|500 g|flour,2|500 ml|syrup');

CREATE TABLE Celebrity_Cells (id INTEGER, name TEXT, image TEXT, category TEXT, is_free INTEGER, is_new INTEGER,
  rank INTEGER, city TEXT, country TEXT, soundex TEXT, latitude TEXT, longitude TEXT, description TEXT,
  born_on TEXT, died_on TEXT, profession TEXT);
INSERT INTO Celebrity_Cells VALUES
 (301, 'Nelson Mandela', 'nelson_mandela.png', 'Politics', 1, 0, 10, 'Cape Town', 'South Africa', 'N425 M534', '',
  '', 'The first president of a democratic South Africa.', '1918-07-18', '2013-12-05', 'President'),
 (302, 'Desmond Tutu', 'desmond_tutu.png', 'Religion', 1, 0, 9, 'Cape Town', 'South Africa', 'D255 T300', '', '',
  'Archbishop of Cape Town and Nobel laureate.', '1931-10', '2021', 'Archbishop'),
 (303, 'Miriam Makeba', 'miriam_makeba.png', 'Music', 0, 1, 8, 'Cape Town', 'South Africa', 'M650 M210', '', '',
  'A singer known as Mama Africa.', '1932-03-04', '2008-11-10', 'Singer');

CREATE TABLE route (id INTEGER, name TEXT, image TEXT, category TEXT, is_free INTEGER, is_new INTEGER,
  rank INTEGER, city TEXT, country TEXT, soundex TEXT, latitude TEXT, longitude TEXT, description TEXT,
  distance TEXT);
INSERT INTO route VALUES
 (401, 'City Bowl Walk', 'city_bowl_walk.png', 'Walk', 1, 0, 10, 'Cape Town', 'South Africa', 'C300 B400 W420',
  '-33.9275', '18.4172', 'A walk through the old city centre.', '2 km'),
 (402, 'Chapman''s Peak Drive', 'chapmans_peak.png', 'Drive', 0, 1, 9, 'Cape Town', 'South Africa',
  'C155 P200 D610', '-34.0886', '18.3594', 'A coastal drive between Hout Bay and Noordhoek.', '9 km');

CREATE TABLE flora (id INTEGER, name TEXT, image TEXT, category TEXT, is_free INTEGER, is_new INTEGER,
  rank INTEGER, city TEXT, country TEXT, soundex TEXT, latitude TEXT, longitude TEXT, description TEXT,
  family TEXT);
INSERT INTO flora VALUES
 (501, 'King Protea', 'king_protea.png', 'Fynbos', 1, 0, 8, 'Cape Town', 'South Africa', 'K520 P630', '', '',
  'The national flower of South Africa.', 'Proteaceae'),
 (502, 'Silver Tree', 'silver_tree.png', 'Tree', 1, 1, 10, 'Cape Town', 'South Africa', 'S416 T600', '', '',
  'A tree with silvery leaves that grows on Table Mountain.', 'Proteaceae');

CREATE TABLE animal (id INTEGER, name TEXT, image TEXT, category TEXT, is_free INTEGER, is_new INTEGER,
  rank INTEGER, city TEXT, country TEXT, soundex TEXT, latitude TEXT, longitude TEXT, description TEXT,
  habitat TEXT);
INSERT INTO animal VALUES
 (601, 'African Penguin', 'african_penguin.png', 'Bird', 1, 0, 10, 'Cape Town', 'South Africa', 'A162 P525', '', '',
  'A penguin that breeds on the coast.', 'Boulders Beach'),
 (602, 'Cape Fur Seal', 'cape_fur_seal.png', 'Mammal', 1, 0, 9, 'Cape Town', 'South Africa', 'C100 F600 S400', '',
  '', 'A seal seen in the harbours.', 'Duiker Island');

CREATE TABLE movie (id INTEGER, name TEXT, image TEXT, category TEXT, is_free INTEGER, is_new INTEGER,
  rank INTEGER, city TEXT, country TEXT, soundex TEXT, latitude TEXT, longitude TEXT, description TEXT,
  released_on TEXT, director TEXT);
INSERT INTO movie VALUES
 (701, 'Invictus', 'invictus.png', 'Drama', 1, 0, 10, 'Cape Town', 'South Africa', 'I512', '', '',
  'The 1995 Rugby World Cup.', '2009-12-11', 'Clint Eastwood'),
 (702, 'District 9', 'district_9.png', 'Science fiction', 1, 1, 9, 'Cape Town', 'South Africa', 'D236', '', '',
  'Aliens stranded over Johannesburg.', '2009-08', 'Neill Blomkamp'),
 (703, 'Tsotsi', 'tsotsi.png', 'Drama', 0, 0, 8, 'Cape Town', 'South Africa', 'T232', '', '',
  'A young gang leader finds a baby.', '2005', 'Gavin Hood');

-- Recipes of the food table (recipe.id = food.id), their ingredients and the ingredients' nutrients per 100 g.
CREATE TABLE recipe (id INTEGER, servings INTEGER, taste TEXT, cooking_type TEXT, cooking_time TEXT, method TEXT);
INSERT INTO recipe VALUES
 (201, 4, 'Sweet and spicy', 'Baked', '1 hour', 'Fry the onion.
Add the mince and curry powder.
Pour the beaten eggs over and bake.'),
 (202, 6, 'Sweet', 'Baked', '45 minutes', 'Mix the batter.
Bake it.
Pour the warm sauce over.'),
 (203, 12, 'Sweet', 'Fried', '2 hours', 'Knead the dough and plait it.
Fry the plaits until golden.
Dip them in cold syrup.');

CREATE TABLE ingredient (id INTEGER, name TEXT, image TEXT, tips TEXT);
INSERT INTO ingredient VALUES
 (1, 'minced beef', 'minced_beef.png', 'Choose lean mince.~~Brown it well for flavour.'),
 (2, 'egg', 'egg.png', 'Use eggs at room temperature.'),
 (3, 'curry powder', 'curry_powder.png', 'A mild powder suits children.'),
 (4, 'milk', 'milk.png', 'Full-cream milk gives a richer sauce.'),
 (5, 'apricot jam', 'apricot_jam.png', 'Smooth jam melts best.'),
 (6, 'flour', 'flour.png', 'Sift it for a lighter dough.'),
 (7, 'syrup', 'syrup.png', 'Keep it ice cold for a crisp crust.');

CREATE TABLE recipe_ingredient (recipe_id INTEGER, ingredient_id INTEGER, quantity TEXT, unit TEXT, description TEXT,
  grams INTEGER, position INTEGER);
INSERT INTO recipe_ingredient VALUES
 (201, 1, '500', 'g', 'minced beef', 500, 1),
 (201, 2, '2', 'pieces', 'eggs, beaten', 100, 2),
 (201, 3, '1', 'tbsp', 'curry powder', 7, 3),
 (202, 4, '250', 'ml', 'milk', 250, 1),
 (202, 5, '1', 'tbsp', 'apricot jam', 20, 2),
 (203, 6, '500', 'g', 'flour', 500, 1),
 (203, 7, '500', 'ml', 'syrup', 500, 2);

CREATE TABLE nutrient (id INTEGER, ingredient_id INTEGER, name TEXT, per_100g REAL, unit TEXT, dri TEXT);
INSERT INTO nutrient VALUES
 (1, 1, 'Energy', 250, 'kcal', '2000 kcal'),
 (2, 1, 'Protein', 26, 'g', '50 g'),
 (3, 2, 'Energy', 143, 'kcal', '2000 kcal'),
 (4, 2, 'Protein', 12.6, 'g', '50 g'),
 (5, 4, 'Calcium', 113, 'mg', '1000 mg');

CREATE TABLE unit_conversion (name TEXT, grams REAL);
INSERT INTO unit_conversion VALUES ('g', 1), ('kg', 1000), ('ml', 1), ('tbsp', 15), ('tsp', 5), ('cup', 240),
 ('pieces', 50);
